// Stand-in for tiny.lib's older task runner: hands on to tiny.lib.kt.android.ui.TaskRunner.
package tiny.lib.core.app.tasks;

import kotlin.jvm.functions.Function0;

public final class TaskRunner {
    public static final CompanionObject Companion = new CompanionObject();

    private static final TaskRunner INSTANCE = new TaskRunner();

    public final void execute(final Function0<?> task) {
        tiny.lib.kt.android.ui.TaskRunner.Companion.getDefault().runInBackground(task::invoke);
    }

    public static final class CompanionObject {
        public final TaskRunner getInstance() {
            return INSTANCE;
        }

        private CompanionObject() {
        }
    }
}
