// Stand-in for tiny.lib's dialog builders: a single-choice list dialog with buttons, on the
// activity dialogs are shown on.
package tiny.lib.kt.ext.ex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

import tiny.lib.core.android.dialogs.Dialogs;

public final class ExDialogs {
    public static class ButtonsBuilder {
        int positive;
        int negative;
        int neutral;
        Function2<? super DialogInterface, ? super Integer, ?> listener;

        /** Bit 4 of the mask takes the default neutral button: none. */
        public static void setButtons$default(final ButtonsBuilder builder, final int positive, final int negative, final int neutral, final Function2<? super DialogInterface, ? super Integer, ?> listener, final int mask, final Object marker) {
            builder.positive = positive;
            builder.negative = negative;
            builder.neutral = (mask & 4) != 0 ? 0 : neutral;
            builder.listener = listener;
        }

        public final int getPositiveButton() {
            return DialogInterface.BUTTON_POSITIVE;
        }
    }

    public static final class ListDialogBuilder extends ButtonsBuilder {
        private int title;
        private int[] items = new int[0];
        private int selectedItem;

        public final void setTitle(final int title) {
            this.title = title;
        }

        public final void setItems(final int... items) {
            this.items = items;
        }

        public final void setSelectedItem(final int selectedItem) {
            this.selectedItem = selectedItem;
        }

        public final int getSelectedItem() {
            return this.selectedItem;
        }

        public final AlertDialog create() {
            final Context context = Dialogs.INSTANCE.getActivity();
            final CharSequence[] labels = new CharSequence[this.items.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = context.getString(this.items[i]);
            }
            final DialogInterface.OnClickListener onButton = (dialog, which) -> {
                if (this.listener != null) {
                    this.listener.invoke(dialog, which);
                }
            };
            final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(this.title)
                    .setSingleChoiceItems(labels, this.selectedItem, (dialog, which) -> this.selectedItem = which);
            if (this.positive != 0) {
                builder.setPositiveButton(this.positive, onButton);
            }
            if (this.negative != 0) {
                builder.setNegativeButton(this.negative, onButton);
            }
            if (this.neutral != 0) {
                builder.setNeutralButton(this.neutral, onButton);
            }
            return builder.create();
        }
    }

    private ExDialogs() {
    }
}
