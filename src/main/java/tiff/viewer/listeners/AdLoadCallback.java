package tiff.viewer.listeners;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import tiff.viewer.ConvertedFilesActivity;

/**
 * Load callback that enforces at least three seconds between lastAdTime and showing the ad.
 */
public class AdLoadCallback extends c.c.b.a.a.y.b_2 {

    // The activity where the ad will be shown
    public final ConvertedFilesActivity activity;

    public AdLoadCallback(ConvertedFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.c.b.a.a.k loadAdError) {

        // Clear the reference to the ad, as it was not loaded
        activity.interstitialAd = null;

        // Dismiss the progress dialog
        activity.loadingDialog.dismiss();
    }

    @Override
    public void b(Object ad) {

        // Set the ad to the activity
        activity.interstitialAd = (c.c.b.a.a.y.a_2) ad;

        // Add a callback for the full-screen ad
        activity.interstitialAd.b(new ConversionCallback(this));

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
            activity.interstitialAd.d(activity);
        }
    }
}
