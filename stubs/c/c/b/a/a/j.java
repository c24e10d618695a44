// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): the full-screen content callback.
package c.c.b.a.a;

public abstract class j {
    /** The ad was dismissed. */
    public void a() {
    }

    /** The ad failed to show. */
    public void b(a_2 error) {
    }

    /** The ad was shown. */
    public void c() {
    }
}
