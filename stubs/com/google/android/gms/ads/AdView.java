// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): the banner view, a plain bar with the word "Ad" once a request is loaded into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches no ad, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}
