/*
 * Draws a horizontal divider line under each visible RecyclerView row, one row at a time in
 * onDraw. Each line starts at the left position of the row's right_container view, ends at the
 * parent's right padding edge, and is as tall as the divider drawable's intrinsic height.
 */
package app.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import tiff.viewer.R;

/**
 * A simple class that draws divider lines between items in a RecyclerView.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;

    public DividerDecoration(Context ctx) {
        this.divider = AppCompatResources.getDrawable(ctx, android.R.drawable.divider_horizontal_bright);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The right edge is the same for every row, so it is worked out once before the loop.
        final int dividerRight = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line begins just below the child's bottom margin, so it does not cover the row's
            // content.
            final int dividerTop = child.getBottom() + params.bottomMargin;
            final int dividerBottom = dividerTop + divider.getIntrinsicHeight();

            View v = child.findViewById(R.id.right_container);
            // getLeft is relative to right_container's own parent, so the line starts where that
            // view begins rather than at the row's left edge.
            int dividerLeft = v.getLeft();

            // One drawable is shared by all rows, so its bounds are reset before each draw.
            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }

    }
}
