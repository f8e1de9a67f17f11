/*
 * Shared base for the app's screens. onCreate sets the content layout that Layouts finds for the
 * concrete class, and the class keeps an ad manager, a selection flag and the current contextual
 * action mode. startActionModeWith builds an ActionModeCallbacks, lets the caller fill in its
 * lambdas and then starts the support action mode with it; finishActionMode ends that mode. Job
 * fragments are placed in the jobFrame view, and getContainer returns the progress view.
 */
package fennevio.apps.undelete.ui.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import fennevio.apps.undelete.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import tiny.lib.ads.AdManager;
import tiny.lib.misc.annotations.Layouts;
import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.blob.EventHub;

/**
 * Base of the app's screens: the content layout its annotation names, the ad manager, app
 * events, the container progress views are shown in (id progress), the job fragment (in id
 * jobFrame) and the contextual action mode.
 */
public class BaseActivity extends ExActivity implements EventHub.Listener {
    /**
     * Each screen gets its own ad manager, created with it.
     */
    private final AdManager adManager = new AdManager();
    private ActionMode contextMode;
    private boolean selectionMode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int layout = Layouts.of(this, getClass());
        // A layout of 0 is no resource, so nothing is set and the subclass sets its own content.
        if (layout != 0) {
            setContentView(layout);
        }
    }

    public final AdManager getAdManager() {
        return this.adManager;
    }

    /**
     * Not final, so a screen can place its progress views elsewhere.
     */
    public ViewGroup getContainer() {
        return findViewById(R.id.progress);
    }

    public void setSelectionMode(final boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    public final void setJobFragment(final Fragment fragment) {
        // commitNow applies the replacement synchronously, so the fragment is attached when this
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.jobFrame, fragment).commitNow();
    }

    /** Starts a contextual action mode whose callbacks setup hands in. */
    public final void startActionModeWith(final Function1<? super ActionModeCallbacks, Unit> setup) {
        final ActionModeCallbacks callbacks = new ActionModeCallbacks();
        // The callbacks are filled in before the mode starts, since starting it calls
        // onCreateActionMode.
        setup.invoke(callbacks);
        this.contextMode = startSupportActionMode(callbacks);
    }

    public final void finishActionMode() {
        final ActionMode mode = this.contextMode;
        // The field is cleared before finish, so a destroy callback that calls finishActionMode
        // again finds nothing left to finish.
        this.contextMode = null;
        if (mode != null) {
            mode.finish();
        }
    }

    /**
     * Adapts four optional lambdas to ActionMode.Callback; each setter replaces the lambda set
     * before it.
     */
    public static final class ActionModeCallbacks implements ActionMode.Callback {
        private Function2<? super ActionMode, ? super Menu, Boolean> create;
        private Function2<? super ActionMode, ? super Menu, Boolean> prepare;
        private Function1<? super ActionMode, Unit> destroy;
        private Function2<? super ActionMode, ? super MenuItem, Boolean> itemClicked;

        public final void onCreate(final Function2<? super ActionMode, ? super Menu, Boolean> create) {
            this.create = create;
        }

        public final void onPrepare(final Function2<? super ActionMode, ? super Menu, Boolean> prepare) {
            this.prepare = prepare;
        }

        public final void onDestroy(final Function1<? super ActionMode, Unit> destroy) {
            this.destroy = destroy;
        }

        public final void onActionItemClicked(final Function2<? super ActionMode, ? super MenuItem, Boolean> itemClicked) {
            this.itemClicked = itemClicked;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            // With no create lambda the mode still starts; returning false here would cancel it.
            return this.create == null || this.create.invoke(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // Without a prepare lambda, false reports that the menu was not changed.
            return this.prepare != null && this.prepare.invoke(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // Without an item handler, every click is reported as not handled.
            return this.itemClicked != null && this.itemClicked.invoke(mode, item);
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            if (this.destroy != null) {
                this.destroy.invoke(mode);
            }
        }
    }

    /** App events; a screen that reacts to one overrides this. */
    @Override
    public void onEvent(final String event, final Object[] args) throws RemoteException {
    }
}
