package c.c.b.b.x;

/**
 * Two single-argument callbacks on the same target type, kept as separate entry points.
 */
public interface b_2<S> {
    void a(S p0);

    void b(S p0);
}
