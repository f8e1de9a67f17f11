// Stand-in for tiny.lib's intent extensions: hands on to Intents.
package tiny.lib.kt.ext;

import android.content.Context;
import android.content.Intent;

import tiny.lib.core.app.Intents;

public final class IntentExtension {
    public static Intent intentFor$default(final Class<?> activity, final Context context, final int mask, final Object marker) {
        return Intents.create(activity, context, mask, marker);
    }

    private IntentExtension() {
    }
}
