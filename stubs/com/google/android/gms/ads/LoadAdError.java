// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): an ad load error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
