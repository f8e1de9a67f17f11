// Stand-in for tiny.lib's older task runner: hands on to tiny.lib.kt.android.ui.TaskRunner.
package tiny.lib.core.app.tasks;

import c.e.a.a_2;

public final class TaskRunner {
    public static final CompanionObject Companion = new CompanionObject();

    private static final TaskRunner INSTANCE = new TaskRunner();

    public final void execute(final a_2<?> task) {
        tiny.lib.kt.android.ui.TaskRunner.Companion.getDefault().runInBackground(task::a);
    }

    public static final class CompanionObject {
        public final TaskRunner getInstance() {
            return INSTANCE;
        }

        private CompanionObject() {
        }
    }
}
