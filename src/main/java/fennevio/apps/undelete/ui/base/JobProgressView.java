package fennevio.apps.undelete.ui.base;

import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import fennevio.apps.undelete.R;

import java.util.Locale;

/**
 * The progress of a job (layout progress_scan_progress): bar, message, status and cancel, with
 * the time left estimated from the time so far. Touch it on the UI thread only.
 */
public final class JobProgressView {
    private final View view;
    private final ProgressBar bar;
    private final TextView message;
    private final TextView status;
    private final Button cancel;
    private long started = SystemClock.elapsedRealtime();
    private volatile int progress;
    private volatile int max = 100;

    public JobProgressView(final View view) {
        this.view = view;
        this.bar = view.findViewById(R.id.progressBar);
        this.message = view.findViewById(R.id.progressMessage);
        this.status = view.findViewById(R.id.progressStatus);
        this.cancel = view.findViewById(R.id.progressCancel);
    }

    public final View getView() {
        return this.view;
    }

    public final Button getCancel() {
        return this.cancel;
    }

    /** Back to the start: empty texts, no progress, the clock started anew. */
    public final void reset() {
        this.started = SystemClock.elapsedRealtime();
        setProgress(0, false);
        this.message.setText(null);
        this.status.setText(null);
    }

    public final void setMax(final int max) {
        this.max = max;
        this.view.post(() -> this.bar.setMax(max));
    }

    final void setProgress(final int progress, final boolean animate) {
        this.progress = progress;
        this.bar.setIndeterminate(progress < 0);
        if (progress >= 0) {
            this.bar.setProgress(progress, animate);
        }
    }

    /** The bar full. */
    final void complete() {
        setProgress(this.max, false);
    }

    final int getProgress() {
        return this.progress;
    }

    final void setMessage(final CharSequence text) {
        this.message.setText(text);
    }

    public final void setStatus(final CharSequence text) {
        this.view.post(() -> this.status.setText(text));
    }

    public final void setStatus(final int text, final Object[] args) {
        setStatus(this.view.getContext().getString(text, args));
    }

    /** Time left as m:ss, from the pace so far; a dash while there is no pace yet. */
    public final String getRemainingText() {
        final int done = this.progress;
        if (done <= 0 || done >= this.max) {
            return done >= this.max ? "0:00" : "-";
        }
        final long elapsed = SystemClock.elapsedRealtime() - this.started;
        final long left = elapsed * (this.max - done) / done / 1000L;
        return String.format(Locale.US, "%d:%02d", left / 60, left % 60);
    }
}
