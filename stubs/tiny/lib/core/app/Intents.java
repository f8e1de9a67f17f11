// Stand-in for tiny.lib's intent helper: an explicit intent for an activity class.
package tiny.lib.core.app;

import android.content.Context;
import android.content.Intent;

import tiny.lib.kt.ext.ex.ExApplication;

public final class Intents {
    /** Bit 1 of the mask takes the default context, the application. */
    public static Intent create(final Class<?> activity, final Context context, final int mask, final Object marker) {
        return new Intent((mask & 1) != 0 || context == null ? ExApplication.instance : context, activity);
    }

    private Intents() {
    }
}
