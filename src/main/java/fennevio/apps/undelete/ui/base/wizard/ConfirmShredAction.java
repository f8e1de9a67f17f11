/*
 * Asks the user to confirm a shred and starts it off the UI thread only on a yes. Invoking the
 * action builds a cancelable yes/no dialog. Its yes listener queues a background task that calls
 * the wizard's shredFiles with the collection and completion callback stored in this object's
 * fields. A no or a cancel leaves the files untouched and never runs the callback.
 */
package fennevio.apps.undelete.ui.base.wizard;

import android.content.DialogInterface;

import fennevio.apps.undelete.R;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.ext.app.Dialogs;
import tiny.lib.kt.ext.app.Ex;

final class ConfirmShredAction extends Lambda implements Function0 {
    @Override
    public Object invoke() {
        showConfirmDialog();
        return Unit.INSTANCE;
    }

    final void showConfirmDialog() {
        // The dialog must be built on the UI thread, which is why
        // ShredWizardHelper.confirmAndShred queues this action through runOnUi.
        Ex.INSTANCE.ensureUiThread();
        Dialogs.Builder dialogBuilder = new Dialogs.Builder();
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(R.string.shredConfirmTitle);
        dialogBuilder.setMessage(R.string.shredConfirmText);

        // A yes moves the work to a background task because shredFiles blocks while it waits on UI
        // work and writes device blocks.
        dialogBuilder.setPositiveButton(R.string.yes, new ConfirmYesListener());
        dialogBuilder.setNegativeButton(R.string.no);

        dialogBuilder.create().show();
    }

    private final class ConfirmYesListener extends Lambda implements Function1 {
        @Override
        public Object invoke(Object dialog) {
            confirm((DialogInterface)dialog);
            return Unit.INSTANCE;
        }

        final void confirm(DialogInterface dialog) {
            Ex.INSTANCE.getTasks().runInBackground(new ConfirmedShredAction());
        }

        ConfirmYesListener() {
            // Lambda arity must match the Function interface implemented: one argument, the
            // dialog, for this listener.
            super(1);
        }

        private final class ConfirmedShredAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                runShred();
                return Unit.INSTANCE;
            }

            final void runShred() {
                wizard.shredFiles(files, complete);
            }

            ConfirmedShredAction() {
                super(0);
            }
        }
    }

    ConfirmShredAction(ShredWizard wizard, Collection $receiver, Function0 complete) {
        super(0);
        this.wizard = wizard;
        this.files = $receiver;
        this.complete = complete;
    }

    final ShredWizard wizard;
    final Collection files;
    final Function0 complete;
}
