/*
 * Lazy initializer that builds an ExThreadsExtension handler on the application's handler thread.
 * The scan fragment posts list additions and rebuilds through it, so both run on that one thread.
 */
package fennevio.apps.undelete.ui.fragments.images;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.ext.ex.ExApplication;
import tiny.lib.kt.ext.ex.ExThreadsExtension;

final class ScanLooperProvider extends Lambda implements Function0 {

    @Override
    public Object invoke() {
        return createHandler();
    }

    public final ExThreadsExtension.Handler createHandler() {
        return ExThreadsExtension.newHandler$default(ExApplication.instance.getHandlerThread(), null, 1, null);
    }

    public static final ScanLooperProvider INSTANCE = new ScanLooperProvider();

    ScanLooperProvider() {
        super(0);
    }
}
