/*
 * Reserves space under each RecyclerView row in getItemOffsets and paints the theme's listDivider
 * drawable into that gap in onDraw; both use the drawable's intrinsic height, so they must agree.
 */
package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line of the theme's list divider under each row.
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerDecoration(final Context context, final AttributeSet attrs) {
        // Reads android:listDivider from the theme; the TypedArray is recycled right after, so the
        // drawable is fetched first.
        final TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        this.divider = values.getDrawable(0);
        values.recycle();
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // With no divider the rows get no extra bottom space.
        outRect.set(0, 0, 0, this.divider == null ? 0 : this.divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        if (this.divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int top = child.getBottom();
            // Example: intrinsic height 2 and row bottom 100 give bounds 100 to 102, spanning the
            // list width inside its left and right padding.
            this.divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + this.divider.getIntrinsicHeight());
            this.divider.draw(canvas);
        }
    }
}
