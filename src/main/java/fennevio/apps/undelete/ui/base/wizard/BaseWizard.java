package fennevio.apps.undelete.ui.base.wizard;

import android.support.v7.view.ActionMode;
import android.view.ViewGroup;

import fennevio.apps.undelete.ui.base.ProgressHolder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A screen that runs a job over files, showing its progress in a container.
 */
public interface BaseWizard {
    ViewGroup getContainer();

    ProgressHolder getProgressHolder();

    /** Set to ask the running job to skip the files still left. */
    AtomicBoolean getCancelRequested();

    void setRunning(boolean running);

    boolean isRunning();

    /** Set when the screen is to close once the job ends. */
    void setPendingClose(boolean pendingClose);

    boolean isPendingClose();

    ActionMode getActionMode();

    final class BaseWizardHelper {
        public static boolean isRunning(final BaseWizard wizard) {
            return wizard.isRunning();
        }

        private BaseWizardHelper() {
        }
    }
}
