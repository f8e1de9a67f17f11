// Stand-in for tiny.lib's dialog host: knows the activity that dialogs are shown on.
package tiny.lib.core.android.dialogs;

import android.app.Activity;

public final class Dialogs {
    public static final Dialogs INSTANCE = new Dialogs();

    private Activity activity;

    /** Checks that an activity is there to show the next dialog on. */
    public final void prepare() {
        getActivity();
    }

    public final Activity getActivity() {
        if (this.activity == null || this.activity.isFinishing()) {
            throw new IllegalStateException("No activity to show dialogs on");
        }
        return this.activity;
    }

    public final void setActivity(final Activity activity) {
        this.activity = activity;
    }

    public final void clearActivity(final Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    private Dialogs() {
    }
}
