// Stand-in for the recyclerviewfastscroll FastScroller: a strip beside a list; touching it at a
// height scrolls the list to the same share of its items.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FastScroller extends View {
    private RecyclerView recyclerView;

    public FastScroller(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (this.recyclerView == null || this.recyclerView.getAdapter() == null || getHeight() == 0) {
            return false;
        }
        final int count = this.recyclerView.getAdapter().getItemCount();
        final float share = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        this.recyclerView.scrollToPosition(Math.min(count - 1, (int) (share * count)));
        return true;
    }
}
