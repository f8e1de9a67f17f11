/*
 * Shared do-nothing callback that serves as the default restore-to-file action, so the fragment
 * always has something to invoke on a click even before a real callback is set.
 */
package fennevio.apps.undelete.ui.fragments;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpRestoreToFileCallback extends Lambda implements Function0 {
    public static final NoOpRestoreToFileCallback INSTANCE;

    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }

    NoOpRestoreToFileCallback() {
        super(0);
    }

    static {
        INSTANCE = new NoOpRestoreToFileCallback();
    }
}
