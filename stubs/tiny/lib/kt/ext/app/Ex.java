// Stand-in for tiny.lib's Kotlin extensions: lazy bindings of a fragment's preferences.
package tiny.lib.kt.ext.app;

import android.preference.Preference;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import tiny.lib.misc.app.ExKtPreferenceDialogFragment;

public final class Ex {
    public static final Ex INSTANCE = new Ex();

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

    private Ex() {
    }
}
