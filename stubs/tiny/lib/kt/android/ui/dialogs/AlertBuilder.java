// Stand-in for tiny.lib's alert builder: hands on to tiny.lib.kt.ext.app.Dialogs.Builder.
package tiny.lib.kt.android.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

import tiny.lib.kt.ext.app.Dialogs;

public final class AlertBuilder {
    private final Dialogs.Builder builder = new Dialogs.Builder();

    public final void setTitle(final int title) {
        this.builder.setTitle(title);
    }

    public final void setMessage(final int message) {
        this.builder.setMessage(message);
    }

    public final void setPositiveButton(final int text, final Function1<? super DialogInterface, ?> onClick) {
        this.builder.setPositiveButton(text, onClick);
    }

    public final void setNegativeButton(final int text, final Function1<? super DialogInterface, ?> onClick) {
        this.builder.setNegativeButton(text, onClick);
    }

    public final AlertDialog build() {
        return this.builder.create();
    }
}
