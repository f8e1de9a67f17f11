package fennevio.apps.undelete.ui.base;

import android.app.AlertDialog;
import android.content.Context;

import fennevio.apps.undelete.R;

import kotlin.jvm.functions.Function0;

/**
 * Result messages that offer one follow-up action.
 */
public final class MessageMaker {
    public static final CompanionObject Companion = new CompanionObject();

    public static final class CompanionObject {
        /** A message with the text; its Open button runs action. duration is kept for callers. */
        public final AlertDialog make(final Context context, final int text, final int duration, final Function0<?> action) {
            return new AlertDialog.Builder(context)
                    .setMessage(text)
                    .setPositiveButton(R.string.open, (dialog, which) -> action.invoke())
                    .setNegativeButton(android.R.string.ok, null)
                    .create();
        }

        private CompanionObject() {
        }
    }

    private MessageMaker() {
    }
}
