// Stand-in for tiny.lib's progress dialogs: shows a ProgressDialog on the current activity, runs
// its task on a background thread and dismisses it when the task ends.
package tiny.lib.core.android.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class ProgressDialogs {
    public static final class CustomProgressDialog {
        private int style;
        private boolean cancelable = true;
        private boolean indeterminate;
        private int title;
        private Function1<? super DialogInterface, ?> onDismiss;
        private Function1<? super Progress, ?> task;

        public final void setStyle(final int style) {
            this.style = style;
        }

        public final void setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
        }

        public final void setIndeterminate(final boolean indeterminate) {
            this.indeterminate = indeterminate;
        }

        public final void setTitle(final int title) {
            this.title = title;
        }

        public final void setOnDismiss(final Function1<? super DialogInterface, ?> onDismiss) {
            this.onDismiss = onDismiss;
        }

        public final void setTask(final Function1<? super Progress, ?> task) {
            this.task = task;
        }

        /** What the task reports; each change shows on the dialog through the UI thread. */
        public static final class Progress {
            private final Activity activity;
            private final ProgressDialog dialog;
            private volatile int progress;

            Progress(final Activity activity, final ProgressDialog dialog) {
                this.activity = activity;
                this.dialog = dialog;
            }

            public final void setMax(final int max) {
                this.activity.runOnUiThread(() -> this.dialog.setMax(max));
            }

            public final void setProgress(final int progress) {
                this.progress = progress;
                this.activity.runOnUiThread(() -> this.dialog.setProgress(progress));
            }

            public final int getProgress() {
                return this.progress;
            }

            public final void setMessage(final CharSequence message) {
                this.activity.runOnUiThread(() -> this.dialog.setMessage(message));
            }
        }
    }

    public static final class Launcher {
        private final CustomProgressDialog config;

        public Launcher(final CustomProgressDialog config) {
            this.config = config;
        }

        public final void show() {
            final Activity activity = Dialogs.INSTANCE.getActivity();
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(this.config.style);
            dialog.setCancelable(this.config.cancelable);
            dialog.setIndeterminate(this.config.indeterminate);
            if (this.config.title != 0) {
                dialog.setTitle(this.config.title);
            }
            if (this.config.onDismiss != null) {
                dialog.setOnDismissListener(this.config.onDismiss::invoke);
            }
            dialog.show();
            final CustomProgressDialog.Progress progress = new CustomProgressDialog.Progress(activity, dialog);
            new Thread(() -> {
                try {
                    this.config.task.invoke(progress);
                } finally {
                    activity.runOnUiThread(dialog::dismiss);
                }
            }, "ProgressDialogs").start();
        }
    }

    private ProgressDialogs() {
    }
}
