package fennevio.apps.undelete.ui.base;

import android.view.View;

import fennevio.apps.undelete.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import tiny.lib.kt.android.ui.TaskRunner;
import tiny.lib.misc.app.ExKtFragment;

/**
 * A fragment that runs one long job in the background, its progress shown in the host's
 * progress container; when it ends the progress stays with its last status.
 */
public class JobFragment extends ExKtFragment {
    public final BaseActivity getHostActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    /** Lets setup configure the job, then shows its progress and runs its task. */
    public final Job startJob(final Function1<? super Job, Unit> setup) {
        final View view = getLayoutInflater().inflate(R.layout.progress_scan_progress, getHostActivity().getContainer(), false);
        final Job job = new Job(new JobProgressView(view));
        setup.invoke(job);
        getHostActivity().getContainer().addView(view);
        if (job.uiInitializer != null) {
            job.uiInitializer.invoke(job.progress);
        }
        job.progress.getCancel().setVisibility(job.cancellable ? View.VISIBLE : View.GONE);
        job.progress.getCancel().setOnClickListener(button -> job.cancelled = true);
        TaskRunner.Companion.getDefault().runInBackground(() -> {
            try {
                job.task.invoke();
            } finally {
                view.post(() -> {
                    job.progress.getCancel().setVisibility(View.GONE);
                    if (!job.cancelled) {
                        job.progress.complete();
                    }
                });
            }
            return Unit.INSTANCE;
        });
        return job;
    }

    public static final class Job {
        final JobProgressView progress;
        Function1<? super JobProgressView, ?> uiInitializer;
        boolean cancellable = true;
        Function0<Unit> task;
        volatile boolean cancelled;

        Job(final JobProgressView progress) {
            this.progress = progress;
        }

        public final void setUiInitializer(final Function1<? super JobProgressView, ?> uiInitializer) {
            this.uiInitializer = uiInitializer;
        }

        public final void setCancellable(final boolean cancellable) {
            this.cancellable = cancellable;
        }

        public final void setTask(final Function0<Unit> task) {
            this.task = task;
        }

        public final boolean isCancelled() {
            return this.cancelled;
        }

        public final JobProgressView getProgress() {
            return this.progress;
        }

        /**
         * Shows progress (-1: indeterminate); animate moves the bar smoothly, and without force an
         * unchanged value is not shown again.
         */
        public final void setProgress(final int progress, final boolean animate, final boolean force) {
            if (force || progress != this.progress.getProgress()) {
                this.progress.getView().post(() -> this.progress.setProgress(progress, animate));
            }
        }

        public final void setProgressText(final int progress, final CharSequence message, final CharSequence status, final boolean force) {
            setProgress(progress, false, force);
            this.progress.getView().post(() -> this.progress.setMessage(message));
            this.progress.setStatus(status);
        }

        /** Bit 4 of the mask takes the default force: true. */
        public static void setProgress$default(final Job job, final int progress, final boolean animate, final boolean force, final int mask, final Object marker) {
            job.setProgress(progress, animate, (mask & 4) != 0 || force);
        }

        /** Bit 8 of the mask takes the default force: true. */
        public static void setMessage$default(final Job job, final int progress, final int message, final boolean animate, final boolean force, final int mask, final Object marker) {
            job.setProgress(progress, animate, (mask & 8) != 0 || force);
            job.progress.getView().post(() -> job.progress.setMessage(job.progress.getView().getContext().getString(message)));
        }

        /** Bit 8 of the mask takes the default force: true. */
        public static void setProgressText$default(final Job job, final int progress, final CharSequence message, final CharSequence status, final boolean force, final int mask, final Object marker) {
            job.setProgressText(progress, message, status, (mask & 8) != 0 || force);
        }
    }
}
