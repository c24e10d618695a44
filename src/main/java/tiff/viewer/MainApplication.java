/*
 * Sets process-wide state once before any activity runs: the static block lets AppCompat load
 * vector drawables from resources, and onCreate configures and starts the Mobile Ads SDK that the
 * activities' banners use.
 */
package tiff.viewer;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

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

        // The test device list is empty, so no device is registered as a test device.
        MobileAds.setRequestConfiguration(
                new RequestConfiguration(
                        -1, -1, null, testDeviceIds
                )
        );

        // The completion status is ignored; the banners request ads in their own activities.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                // leave this blank
            }
        });
    }
}
