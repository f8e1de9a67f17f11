// Stand-in for tiny.lib's thread extensions: handlers on a thread's looper, and dispatchers that
// run a function with each value posted to them on that handler.
package tiny.lib.kt.ext.ex;

import android.os.HandlerThread;
import android.os.Looper;

import kotlin.jvm.functions.Function1;

public final class ExThreadsExtension {
    /** Bit 1 of the mask takes the default looper: the thread's own (the main one for the UI thread). */
    public static Handler newHandler$default(final Thread thread, final Looper looper, final int mask, final Object marker) {
        if ((mask & 1) == 0 && looper != null) {
            return new Handler(looper);
        }
        return new Handler(thread instanceof HandlerThread ? ((HandlerThread) thread).getLooper() : Looper.getMainLooper());
    }

    public static final class Handler extends android.os.Handler {
        public Handler(final Looper looper) {
            super(looper);
        }

        /** Bit 1 of the mask takes the default delay, none. */
        public static <T> Dispatcher<T> dispatcher$default(final Handler handler, final long delay, final Function1<? super T, ?> action, final int mask, final Object marker) {
            return new Dispatcher<>(handler, (mask & 1) != 0 ? 0L : delay, action);
        }

        public static final class Dispatcher<T> {
            private final Handler handler;
            private final long delay;
            private final Function1<? super T, ?> action;

            Dispatcher(final Handler handler, final long delay, final Function1<? super T, ?> action) {
                this.handler = handler;
                this.delay = delay;
                this.action = action;
            }

            public final void dispatch(final T value) {
                this.handler.postDelayed(() -> this.action.invoke(value), this.delay);
            }
        }
    }

    private ExThreadsExtension() {
    }
}
