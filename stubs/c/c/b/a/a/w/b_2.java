// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): the initialisation status.
package c.c.b.a.a.w;

public class b_2 {
}
