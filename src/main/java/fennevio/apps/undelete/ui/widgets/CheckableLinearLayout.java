/*
 * A LinearLayout implementing Checkable whose background colour tracks its checked state; every
 * change goes through setChecked so flag and colour stay in step.
 */
package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import fennevio.apps.undelete.R;

/**
 * A list row that can be checked; a checked row shows a plain background colour.
 */
public final class CheckableLinearLayout extends LinearLayout implements Checkable {
    private boolean checked;

    public CheckableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(final boolean checked) {
        this.checked = checked;
        setBackgroundColor(checked ? getResources().getColor(R.color.selected_item_color) : Color.TRANSPARENT);
    }

    @Override
    public void toggle() {
        // Goes through setChecked rather than flipping the flag, so the background is updated too.
        setChecked(!this.checked);
    }
}
