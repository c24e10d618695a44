// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): the interstitial load callback.
package c.c.b.a.a.y;

import c.c.b.a.a.k;

public abstract class b_2 {
    /** The load failed. */
    public void a(k error) {
    }

    /** An ad was loaded. */
    public void b(Object ad) {
    }
}
