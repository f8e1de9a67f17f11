// Stand-in for tiny.lib's Kotlin extensions: the application as a Context, its task runner, a
// UI-thread check, and lazy bindings of a fragment's preferences.
package tiny.lib.kt.ext.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.preference.Preference;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import tiny.lib.kt.android.ui.TaskRunner;
import tiny.lib.misc.app.ExKtPreferenceDialogFragment;

public final class Ex extends ContextWrapper {
    /** Wraps the running application once it has started (ExApplication sets it). */
    public static Ex INSTANCE = new Ex(null);

    public Ex(final Context application) {
        super(application);
    }

    public final TaskRunner getTasks() {
        return TaskRunner.Companion.getDefault();
    }

    public final void ensureUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the UI thread");
        }
    }

    /**
     * Binds a preference of an ExKtPreferenceDialogFragment. Bit 1 of the mask takes the default
     * key, the property's name; bit 2 the default optional = false, so a missing preference
     * throws; bit 4 the default of the third flag, which this stand-in does not use.
     */
    public static ReadOnlyProperty<Object, Preference> bindPreference(final Ex receiver, final String key, final boolean optional, final boolean unused, final int mask, final Object marker) {
        final boolean required = (mask & 2) != 0 || !optional;
        return new ReadOnlyProperty<Object, Preference>() {
            @Override
            public Preference getValue(final Object thisRef, final KProperty<?> property) {
                final String name = (mask & 1) != 0 || key == null ? property.getName() : key;
                final Preference preference = ((ExKtPreferenceDialogFragment) thisRef).findPreference(name);
                if (preference == null && required) {
                    throw new IllegalStateException("Preference " + name + " not found");
                }
                return preference;
            }
        };
    }

}
