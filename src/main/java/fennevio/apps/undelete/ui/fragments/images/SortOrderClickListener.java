/*
 * Handles a button click in the sort dialog: it stores the chosen order and the selected sort type
 * in Settings, then asks the fragment to rebuild its list. It keeps the dialog builder so it can
 * read the positive button and the current selection when the click happens.
 */
package fennevio.apps.undelete.ui.fragments.images;

import android.content.DialogInterface;

import fennevio.apps.undelete.util.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.ext.ex.ExDialogs;

final class SortOrderClickListener extends Lambda implements Function2 {

    @Override
    public Object invoke(Object dialog, Object which) {
        this.invoke((DialogInterface) dialog, ((Number) which).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(DialogInterface dialog, int which) {
        // The positive button stores descending order; any other button stores ascending.
        Settings.INSTANCE.setSortOrder(which == sortDialog.getPositiveButton()
                ? Settings.INSTANCE.getDescendingOrder()
                : Settings.INSTANCE.getAscendingOrder());
        Settings.INSTANCE.setSortType(sortDialog.getSelectedItem());
        // The rebuild is posted to the fragment's handler thread, which creates a new SortedList
        // with the new comparator.
        fragment.getResortRefilterDispatcher().dispatch(Unit.INSTANCE);
    }

    final ExDialogs.ListDialogBuilder sortDialog;
    final ImageScanFragment fragment;

    SortOrderClickListener(ExDialogs.ListDialogBuilder sortDialog, ImageScanFragment fragment) {
        super(2);
        this.sortDialog = sortDialog;
        this.fragment = fragment;
    }
}
