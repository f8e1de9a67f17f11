// Stand-in for tiny.lib's Application base: publishes the running application as instance.
package tiny.lib.kt.ext.ex;

import android.app.Application;

import tiny.lib.kt.ext.app.Ex;

public class ExApplication extends Application {
    public static ExApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Ex.INSTANCE = new Ex(this);
    }
}
