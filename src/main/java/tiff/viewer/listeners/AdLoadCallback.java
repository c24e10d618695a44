package tiff.viewer.listeners;

import android.os.Handler;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

import tiff.viewer.ConvertedFilesActivity;

/**
 * Load callback that enforces at least three seconds between lastAdTime and showing the ad.
 */
public class AdLoadCallback extends InterstitialAdLoadCallback {

    // The activity where the ad will be shown
    public final ConvertedFilesActivity activity;

    public AdLoadCallback(ConvertedFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {

        // Clear the reference to the ad, as it was not loaded
        activity.interstitialAd = null;

        // Dismiss the progress dialog
        activity.loadingDialog.dismiss();
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {

        // Set the ad to the activity
        activity.interstitialAd = ad;

        // Add a callback for the full-screen ad
        activity.interstitialAd.setFullScreenContentCallback(new ConversionCallback(this));

        // Calculate the time in milliseconds elapsed since the activity's last ad time
        long delta = System.currentTimeMillis() - activity.lastAdTime;

        // Convert milliseconds to seconds
        long deltaSeconds = TimeUnit.MILLISECONDS.toSeconds(delta);

        // Check if the time elapsed is less than 3 seconds
        if (deltaSeconds < 3) {

            // Get the Handler to schedule the delayed task
            activity.handler = new Handler();

            // Post a delayed task
            activity.handler.postDelayed(new DelayedShowTask(this),
                    (3 - deltaSeconds) * 1000);
        } else {

            // Dismiss the progress dialog
            activity.loadingDialog.dismiss();

            // Show the ad
            activity.interstitialAd.show(activity);
        }
    }
}
