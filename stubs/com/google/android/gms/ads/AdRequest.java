// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): an ad request and its builder.
package com.google.android.gms.ads;

public class AdRequest {
    public AdRequest(Builder builder) {
    }

    public static class Builder {
    }
}
