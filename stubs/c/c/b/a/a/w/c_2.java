// Stand-in for the Google Mobile Ads SDK (not served; no network, no real ads): the initialisation listener.
package c.c.b.a.a.w;

public interface c_2 {
    void a(b_2 status);
}
