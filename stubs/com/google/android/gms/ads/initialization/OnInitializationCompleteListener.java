// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): the initialisation listener.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
