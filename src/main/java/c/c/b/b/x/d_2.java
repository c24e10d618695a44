package c.c.b.b.x;

/**
 * Maps a float value to the string to show for it.
 */
public interface d_2 {
    String a(float p0);
}
