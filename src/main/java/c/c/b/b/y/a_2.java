package c.c.b.b.y;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Sets the behavior's two fields from C with the same outer bounds and a different middle value,
 * and resets c_4 to zero.
 */
public class a_2 {
    public a_2(SwipeDismissBehavior<?> behavior) {
        // Both fields use 0 and 1 as bounds; only the middle value differs, 0.1 here against 0.6
        // below.
        behavior.setStartAlphaSwipeDistance(0.1F);
        behavior.setEndAlphaSwipeDistance(0.6F);
        behavior.setSwipeDirection(0);
    }
}
