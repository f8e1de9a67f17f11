// Stand-in for tiny.lib's task runner: work on background threads, or on the UI thread with a
// Future of its result.
package tiny.lib.kt.android.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import kotlin.jvm.functions.Function0;

public final class TaskRunner {
    public static final CompanionObject Companion = new CompanionObject();

    private static final TaskRunner DEFAULT = new TaskRunner();

    private final ExecutorService background = Executors.newCachedThreadPool();

    public final Future<?> runInBackground(final Function0<?> task) {
        return this.background.submit(task::invoke);
    }

    /** Runs the task on the UI thread: at once when called there, else posted. */
    public final <T> Future<T> runOnUi(final Function0<? extends T> task) {
        final FutureTask<T> future = new FutureTask<>(task::invoke);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            future.run();
        } else {
            new Handler(Looper.getMainLooper()).post(future);
        }
        return future;
    }

    public static final class CompanionObject {
        public final TaskRunner getDefault() {
            return DEFAULT;
        }

        public final TaskRunner getMain() {
            return DEFAULT;
        }

        private CompanionObject() {
        }
    }
}
