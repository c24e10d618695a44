// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): an ad error.
package c.c.b.a.a;

public class a_2 {
}
