/*
 * A dialog with one number field edits the minimum listed file size kept in Settings, shown and
 * typed in KB but stored in bytes. Apply writes the new size, then runs the action given to
 * setOnApply; Cancel changes nothing.
 */
package fennevio.apps.undelete.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.util.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The list filters: the minimum size, in KB, of the files listed. Apply stores it and runs the
 * action the caller set.
 */
public final class FiltersFragment extends DialogFragment {
    public static final CompanionObject Companion = new CompanionObject();

    /**
     * No-op by default, so Apply works even if setOnApply was never called.
     */
    private Function0<Unit> onApply = () -> Unit.INSTANCE;

    public final void setOnApply(final Function0<Unit> onApply) {
        this.onApply = onApply;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final EditText minSize = new EditText(getActivity());
        minSize.setId(R.id.filterMinSize);
        minSize.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Bytes to KB with integer division, so a stored 1536 shows as 1.
        minSize.setText(String.valueOf(Settings.INSTANCE.getMinFileSize() / 1024L));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter_min_size)
                .setView(minSize)
                .setPositiveButton(R.string.apply, (dialog, which) -> {
                    final String text = minSize.getText().toString().trim();
                    // An empty field stores 0; for example "5" is stored as 5 * 1024 = 5120 bytes.
                    Settings.INSTANCE.setMinFileSize(text.isEmpty() ? 0L : Long.parseLong(text) * 1024L);
                    this.onApply.invoke();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static final class CompanionObject {
        public final String getFragmentTag() {
            return "FiltersFragment";
        }

        private CompanionObject() {
        }
    }
}
