// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): the initialisation status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
