/*
 * Robolectric tests of the about screen, its licences screen and a round trip of the Material
 * saved-state parcel. The first test walks from the about screen through the licence link to the
 * licences screen, then presses up on both. The second writes a parcel field by field, then checks
 * that writing and re-reading it keeps the super state and the keyed bundles in their order.
 */
package tiff.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tiff.viewer.TestSupport.*;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.customview.view.AbsSavedState;

import com.google.android.material.stateful.ExtendableSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheLicencesWhichGoBackUp() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.item_about), about.getSupportActionBar().getTitle().toString());
        assertEquals("Version 1.4", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        TextView link = about.findViewById(R.id.link_open_source_licenses);
        assertEquals(about.getString(R.string.open_source_licenses), link.getText().toString());
        Spanned text = (Spanned) link.getText();
        // The link text carries a ClickableSpan rather than a click listener, so the test calls
        // the first span's onClick itself and reads the started intent back from the shadow.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(OpenSourceLicensesActivity.class.getName(), started.getComponent().getClassName());

        // Building the licences screen from the captured intent follows the real navigation
        // instead of launching it fresh.
        OpenSourceLicensesActivity licenses = Robolectric.buildActivity(OpenSourceLicensesActivity.class, started)
                .setup().get();
        // The licence text is the first child of a ScrollView that is itself the first child of
        // the content root.
        ScrollView scroll = (ScrollView) ((ViewGroup) licenses.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(licenses.getString(R.string.open_source_licenses_text),
                ((TextView) scroll.getChildAt(0)).getText().toString());
        // Up on each screen, licences first, must finish it.
        up(licenses);
        assertTrue(licenses.isFinishing());
        up(about);
        assertTrue(about.isFinishing());
    }

    @Test
    public void savedStateParcelKeepsTheSuperStateAndTheNamedBundlesInOrder() {
        Parcel source = Parcel.obtain();
        // Fields go in the order createFromParcel reads them: super state, count, keys, then the
        // bundles as a typed array; the keys are written out of alphabetical order so that kept
        // insertion order shows.
        source.writeParcelable(AbsSavedState.EMPTY_STATE, 0);
        source.writeInt(2);
        source.writeStringArray(new String[]{"second", "first"});
        Bundle second = new Bundle();
        second.putInt("page", 2);
        Bundle first = new Bundle();
        first.putString("name", "scan.tif");
        source.writeTypedArray(new Bundle[]{second, first}, 0);
        source.setDataPosition(0);
        ExtendableSavedState state = ExtendableSavedState.CREATOR.createFromParcel(source);

        // The null entry runs the plain creator and the loader entry the ClassLoaderCreator
        // overload; both must give the same result.
        for (ClassLoader loader : new ClassLoader[]{null, getClass().getClassLoader()}) {
            Parcel parcel = Parcel.obtain();
            state.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            ExtendableSavedState copy = loader == null ? ExtendableSavedState.CREATOR.createFromParcel(parcel)
                    : ((android.os.Parcelable.ClassLoaderCreator<ExtendableSavedState>) ExtendableSavedState.CREATOR)
                    .createFromParcel(parcel, loader);
            // assertSame checks that EMPTY_STATE comes back as the shared instance, not an equal
            // copy.
            assertSame(AbsSavedState.EMPTY_STATE, copy.getSuperState());
            assertEquals(2, copy.extendableStates.size());
            for (int i = 0; i < 2; i++) {
                assertEquals(state.extendableStates.keyAt(i), copy.extendableStates.keyAt(i));
            }
            assertEquals(2, copy.extendableStates.get("second").getInt("page"));
            assertEquals("scan.tif", copy.extendableStates.get("first").getString("name"));
            parcel.recycle();
        }
    }
}
