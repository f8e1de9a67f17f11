// Stand-in for tiny.lib's log settings: whether debug lines are written.
package tiny.lib.log;

public final class LogSettings {
    public static boolean debugEnabled = true;

    private LogSettings() {
    }
}
