// Stand-in for tiny.lib's extended activity: the activity that dialogs are shown on while it lives.
package tiny.lib.misc.app;

import android.os.Bundle;

import tiny.lib.core.android.dialogs.Dialogs;

public class ExActivity extends AppActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dialogs.INSTANCE.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        Dialogs.INSTANCE.clearActivity(this);
        super.onDestroy();
    }
}
