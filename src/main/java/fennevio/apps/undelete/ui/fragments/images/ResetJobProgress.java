/*
 * Job UI initializer that resets a JobProgressView before the job runs. The untyped invoke casts
 * its argument and returns Unit, so it can serve as a Kotlin Function1.
 */
package fennevio.apps.undelete.ui.fragments.images;

import fennevio.apps.undelete.ui.base.JobProgressView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ResetJobProgress extends Lambda implements Function1 {

    @Override
    public Object invoke(Object progressView) {
        invoke((JobProgressView) progressView);
        return Unit.INSTANCE;
    }

    public final void invoke(JobProgressView $receiver) {
        $receiver.reset();
    }

    public static final ResetJobProgress INSTANCE = new ResetJobProgress();

    ResetJobProgress() {
        super(1);
    }
}
