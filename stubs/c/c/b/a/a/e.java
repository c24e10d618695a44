// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): an ad request and its builder.
package c.c.b.a.a;

public class e {
    public e(a_2 builder) {
    }

    public static class a_2 {
    }
}
