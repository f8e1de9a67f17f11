// Stand-in for tiny.lib's Application base: publishes the running application as instance.
package tiny.lib.kt.ext.ex;

import android.app.Application;
import android.os.Looper;

import tiny.lib.kt.ext.app.Ex;

public class ExApplication extends Application {
    public static ExApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Ex.INSTANCE = new Ex(this);
    }

    /**
     * The thread that the app's list changes run on: the UI thread, since the lists they change
     * are shown.
     */
    public final Thread getHandlerThread() {
        return Looper.getMainLooper().getThread();
    }

    public final void ensureUiThread() {
        Ex.INSTANCE.ensureUiThread();
    }
}
