package fennevio.apps.undelete.ui.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.ViewGroup;

import fennevio.apps.undelete.R;

import tiny.lib.ads.AdManager;
import tiny.lib.misc.annotations.Layouts;
import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.blob.EventHub;

/**
 * Base of the app's screens: the content layout its annotation names, the ad manager, app
 * events and the container progress views are shown in (id progress).
 */
public class BaseActivity extends ExActivity implements EventHub.Listener {
    private final AdManager adManager = new AdManager();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int layout = Layouts.of(this, getClass());
        if (layout != 0) {
            setContentView(layout);
        }
    }

    public final AdManager getAdManager() {
        return this.adManager;
    }

    public ViewGroup getContainer() {
        return findViewById(R.id.progress);
    }

    /** App events; a screen that reacts to one overrides this. */
    @Override
    public void onEvent(final String event, final Object[] args) throws RemoteException {
    }
}
