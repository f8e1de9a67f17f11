// Stand-in for tiny.lib's main-thread helper: hands on to UiThread.
package tiny.lib.misc;

public final class MainThread {
    public static Thread getThread() {
        return UiThread.getThread();
    }

    public static void post(final Runnable task) {
        UiThread.post(task);
    }

    private MainThread() {
    }
}
