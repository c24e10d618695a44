package tiff.viewer.listeners;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import tiff.viewer.ConvertedFilesActivity;

/**
 * Full-screen ad callback; every outcome drops the activity's ad reference so a spent ad is never
 * shown again.
 */
public class ConversionCallback extends FullScreenContentCallback {

    // The ad callback
    public final AdLoadCallback owner;

    public ConversionCallback(AdLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdDismissedFullScreenContent() {

        // Clear the reference to the ad
        ConvertedFilesActivity activity = owner.activity;
        // Cleared before the dialog is dismissed, so the ad is already gone when the dialog
        // closes.
        activity.interstitialAd = null;

        // Dismiss the progress dialog
        activity.loadingDialog.dismiss();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {

        // Clear the reference to the ad
        ConvertedFilesActivity activity = owner.activity;
        activity.interstitialAd = null;

        // Dismiss the progress dialog
        activity.loadingDialog.dismiss();
    }

    // Only clear the reference to the ad
    @Override
    public void onAdShowedFullScreenContent() {

        // Leaves the loading dialog open, unlike the other two callbacks.
        owner.activity.interstitialAd = null;
    }
}
