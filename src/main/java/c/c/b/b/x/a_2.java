package c.c.b.b.x;

/**
 * Callback taking a target, a float value and a boolean flag; implementations receive all three
 * together.
 */
public interface a_2<S> {
    void a(S p0, float p1, boolean p2);
}
