package c.c.b.b.z;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

public class a_2 extends androidx.customview.view.AbsSavedState {
    /**
     * The loader-taking overload lets nested Bundles resolve their classes; the plain overload
     * passes a null loader.
     */
    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.ClassLoaderCreator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new a_2(parcel, null, null);
        }

        @Override
        public Object[] newArray(int i) {
            return new a_2[i];
        }

        @Override
        public Object createFromParcel(Parcel parcel, ClassLoader loader) {
            return new a_2(parcel, loader, null);
        }
    };
    public final SimpleArrayMap<String, Bundle> d;

    /**
     * Read order must mirror writeToParcel exactly: count, key array, bundle array.
     */
    public a_2(Parcel parcel, ClassLoader loader, Object a1) {
        super(parcel, loader);
        // The count sizes both arrays, so keys and bundles stay index-aligned; a zero count gives
        // an empty map.
        int count = parcel.readInt();
        String[] keys = new String[count];
        parcel.readStringArray(keys);
        Bundle[] bundles = new Bundle[count];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        // Presized to count so the fill loop does not grow the map.
        d = new SimpleArrayMap<>(count);
        for (int i = 0; i < count; i++) {
            d.put(keys[i], bundles[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Superclass state is written first, matching the super constructor reading it first.
        parcel.writeParcelable(getSuperState(), flags);
        // Keys and values are copied by index into parallel arrays so each Bundle keeps its key's
        // position.
        int size = this.d.size();
        parcel.writeInt(size);
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.d.keyAt(i);
            bundles[i] = this.d.valueAt(i);
        }
        parcel.writeStringArray(keys);
        parcel.writeTypedArray(bundles, 0);
    }

    @Override
    public String toString() {
        return new StringBuilder("ExtendableSavedState{").append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=").append(d).append("}").toString();
    }
}
