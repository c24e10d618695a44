package tiff.viewer;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import c.c.b.a.a.m;
import c.c.b.a.a.p;
import c.c.b.a.a.w.c_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The static block runs when the class is loaded, before any activity exists.
 */
public class MainApplication extends MultiDexApplication {

    static {
        // global support library switch, applied before any activity is created
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // initialize mobile ads
        List<String> testDeviceIds = new ArrayList<>();

        // The test device list is left empty, so no device is marked as a test device.
        m.k(
                new p(
                        -1, -1, null, testDeviceIds
                )
        );

        // The init callback is left empty, so startup never waits for the ads to finish setting
        // up.
        m.j(this, new c_2() {
            @Override
            public void a(c.c.b.a.a.w.b_2 status) {
                // leave this blank
            }
        });
    }
}
