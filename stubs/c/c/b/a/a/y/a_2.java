// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): an interstitial ad, which loads at once and shows nothing.
package c.c.b.a.a.y;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.c.b.a.a.e;
import c.c.b.a.a.j;

public class a_2 {
    public j fullScreenCallback;

    /** Loads an ad and reports it loaded on the main looper. */
    public static void a(Context context, String adUnitId, e request, final b_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.b(new a_2());
            }
        });
    }

    public void b(j callback) {
        fullScreenCallback = callback;
    }

    /** Shows the ad: reports it shown, then dismissed. */
    public void d(Activity activity) {
        if (fullScreenCallback != null) {
            fullScreenCallback.c();
            fullScreenCallback.a();
        }
    }
}
