// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): the SDK entry point, under the short name the app calls.
package c.c.b.a.a;

import android.content.Context;

import c.c.b.a.a.w.b_2;
import c.c.b.a.a.w.c_2;

public class m {
    public static p requestConfiguration;

    /** Sets the request configuration that later requests use. */
    public static void k(p configuration) {
        requestConfiguration = configuration;
    }

    /** Initialises the SDK; there is nothing to set up here, so it reports complete at once. */
    public static void j(Context context, c_2 listener) {
        listener.a(new b_2());
    }
}
