package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical stack of progress views that grows with each one added and hides when empty; its
 * neighbour is laid out again to give up or take back the room.
 */
public final class GrowingLayout extends LinearLayout {
    private View neighbourView;

    public GrowingLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setNeighbourView(final View neighbourView) {
        this.neighbourView = neighbourView;
        update();
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        update();
    }

    @Override
    public void onViewRemoved(final View child) {
        super.onViewRemoved(child);
        update();
    }

    private void update() {
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
        if (this.neighbourView != null) {
            this.neighbourView.requestLayout();
        }
    }
}
