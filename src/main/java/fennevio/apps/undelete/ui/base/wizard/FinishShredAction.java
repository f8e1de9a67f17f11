/*
 * Ends a shred run on the UI thread. It shows the completion toast when the flag allows, takes the
 * progress view out of the wizard container, clears the running flag and then calls the caller's
 * completion callback. The toast flag is a Ref.BooleanRef shared with the shred loop, which clears
 * it on a skip or a write failure; here it is only read, after the loop has ended.
 */
package fennevio.apps.undelete.ui.base.wizard;

import android.widget.Toast;

import fennevio.apps.undelete.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import tiny.lib.kt.ext.app.Ex;
import tiny.lib.misc.UiThread;

final class FinishShredAction extends Lambda implements Function0 {
    @Override
    public Object invoke() {
        finishShred();
        return Unit.INSTANCE;
    }

    final void finishShred() {
        // Runs the steps inline when already on the UI thread and otherwise posts the same steps
        // there, since toasts and view removal need that thread.
        if(Intrinsics.areEqual(Thread.currentThread(), UiThread.getThread())) {
            // Shown only when no file was skipped by a cancel or failed to be overwritten.
            if(toastShown.element) {
                Toast.makeText(Ex.INSTANCE
                        , Ex.INSTANCE.getString(R.string.toast_text_shred_complete)
                        , Toast.LENGTH_LONG
                ).show();
            }

            wizard.getContainer().removeView(wizard.getProgressHolder().getView());
            // Running is cleared before complete is invoked, so the callback already sees the
            // wizard as not running.
            wizard.setRunning(false);
            complete.invoke();
        } else UiThread.post(new Runnable() {
            @Override
            public final void run() {
                if (FinishShredAction.this.toastShown.element) {
                    Toast.makeText(Ex.INSTANCE
                            , Ex.INSTANCE.getString(R.string.toast_text_shred_complete)
                            , Toast.LENGTH_LONG
                    ).show();
                }

                wizard.getContainer().removeView(wizard.getProgressHolder().getView());
                wizard.setRunning(false);
                FinishShredAction.this.complete.invoke();
            }
        });

    }

    FinishShredAction(ShredWizard wizard, Ref.BooleanRef toastShown, Function0 complete) {
        super(0);
        this.wizard = wizard;
        this.toastShown = toastShown;
        this.complete = complete;
    }

    final ShredWizard wizard;
    final Ref.BooleanRef toastShown;
    final Function0 complete;
}
