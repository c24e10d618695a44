package tiff.viewer.listeners;

import tiff.viewer.ConvertedFilesActivity;

/**
 * Runs after the minimum wait; it assumes interstitialAd is still set when it fires.
 */
public class DelayedShowTask implements Runnable {

    public final AdLoadCallback owner;

    public DelayedShowTask(AdLoadCallback owner) {
        this.owner = owner;
    }

    // Dismiss the progress dialog and show the ad
    @Override
    public void run() {
        // Dismiss the progress dialog
        owner.activity.loadingDialog.dismiss();

        // Show the ad
        ConvertedFilesActivity activity = owner.activity;
        // Throws if the ad reference was cleared during the delay.
        activity.interstitialAd.show(activity);
    }
}
