/*
 * Prepares the progress display at the start of a shred, running on the UI thread before any file
 * is touched. It ends any open action mode, attaches the progress view to the wizard container,
 * sets the maximum to the file count and shows an initializing message with a count of 0 out of
 * that total.
 */
package fennevio.apps.undelete.ui.base.wizard;

import android.support.v7.view.ActionMode;

import fennevio.apps.undelete.R;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.ext.app.Ex;

final class ShowProgressAction extends Lambda implements Function0 {
    @Override
    public Object invoke() {
        showProgress();
        return Unit.INSTANCE;
    }

    final void showProgress() {
        ActionMode actionMode;
        if((actionMode = wizard.getActionMode()) != null)
            actionMode.finish();

        wizard.getContainer().addView(wizard.getProgressHolder().getView());
        // With 4 files the maximum is 4, while UpdateProgressAction later passes positions 0 to 3.
        wizard.getProgressHolder().setMax(files.size());

        wizard.getProgressHolder()
                .update(-1, R.string.message_initializing, Ex.INSTANCE.getString(R.string.restore_files_progress, Integer.valueOf(0), Integer.valueOf(files.size())));
    }

    ShowProgressAction(ShredWizard wizard, Collection $receiver) {
        super(0);
        this.wizard = wizard;
        this.files = $receiver;
    }

    final ShredWizard wizard;
    final Collection files;
}
