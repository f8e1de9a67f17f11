// Stand-in for tiny.lib's Kotlin dialog builder: an AlertDialog on the activity dialogs are
// shown on (see tiny.lib.core.android.dialogs.Dialogs).
package tiny.lib.kt.ext.app;

import android.app.AlertDialog;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class Dialogs {
    public static final class Builder {
        private final AlertDialog.Builder builder = new AlertDialog.Builder(tiny.lib.core.android.dialogs.Dialogs.INSTANCE.getActivity());

        public final void setCancelable(final boolean cancelable) {
            this.builder.setCancelable(cancelable);
        }

        public final void setTitle(final int title) {
            this.builder.setTitle(title);
        }

        public final void setMessage(final int message) {
            this.builder.setMessage(message);
        }

        public final void setPositiveButton(final int text, final Function1<? super DialogInterface, ?> onClick) {
            this.builder.setPositiveButton(text, (dialog, which) -> onClick.invoke(dialog));
        }

        public final void setNegativeButton(final int text, final Function1<? super DialogInterface, ?> onClick) {
            this.builder.setNegativeButton(text, onClick == null ? null : (dialog, which) -> onClick.invoke(dialog));
        }

        /** A button that only closes the dialog. */
        public final void setNegativeButton(final int text) {
            setNegativeButton(text, null);
        }

        public final AlertDialog create() {
            return this.builder.create();
        }
    }

    private Dialogs() {
    }
}
