/*
 * A FrameLayout that holds a preview and adds nothing beyond the XML constructor.
 */
package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds a preview.
 */
public final class SmartUpdateFrame extends FrameLayout {
    public SmartUpdateFrame(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
