package fennevio.apps.undelete.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fennevio.apps.undelete.R;

/**
 * A progress view (layout progress_scan_progress): bar, message and status. Updates from other
 * threads are posted to the UI thread.
 */
public final class ProgressHolder {
    private final View view;
    private final ProgressBar bar;
    private final TextView message;
    private final TextView status;

    public ProgressHolder(final View view, final ProgressBar bar) {
        this.view = view;
        this.bar = bar;
        this.message = view.findViewById(R.id.progressMessage);
        this.status = view.findViewById(R.id.progressStatus);
    }

    /** Bit 2 of the mask takes the default bar, the one in the view. */
    public ProgressHolder(final View view, final ProgressBar bar, final int mask, final Object marker) {
        this(view, (mask & 2) != 0 || bar == null ? (ProgressBar) view.findViewById(R.id.progressBar) : bar);
    }

    public final View getView() {
        return this.view;
    }

    public final void setMax(final int max) {
        onUi(() -> this.bar.setMax(max));
    }

    public final void update(final int progress, final int messageRes, final CharSequence status) {
        update(progress, this.view.getContext().getString(messageRes), status);
    }

    /** A progress of -1 shows an indeterminate bar. */
    public final void update(final int progress, final CharSequence message, final CharSequence status) {
        onUi(() -> {
            this.bar.setIndeterminate(progress < 0);
            if (progress >= 0) {
                this.bar.setProgress(progress);
            }
            this.message.setText(message);
            this.status.setText(status);
        });
    }

    private static void onUi(final Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
