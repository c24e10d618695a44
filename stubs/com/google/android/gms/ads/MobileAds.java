// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): the SDK entry point.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    /** Sets the request configuration that later requests use. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /** Initialises the SDK; there is nothing to set up here, so it reports complete at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, unlike the SDK, which reports completion later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
