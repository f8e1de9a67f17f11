package fennevio.apps.undelete.ui.base;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.util.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A screen whose actions are part of the full version. free marks an action that every user may
 * run (saving images).
 */
public interface PurchaseHost {
    void requirePurchase(boolean free, int titleRes, int messageRes, int positiveRes, int negativeRes, Function0<Unit> onPurchased);

    final class DefaultImpls {
        /**
         * Runs onPurchased when the action is free or the full version is owned; else offers the
         * purchase and runs nothing.
         */
        public static void requirePurchase(final PurchaseHost host, final boolean free, final int titleRes, final int messageRes, final int positiveRes, final int negativeRes, final Function0<Unit> onPurchased) {
            if (free || Settings.INSTANCE.isFullVersion()) {
                onPurchased.invoke();
                return;
            }
            final Context context = host instanceof Fragment ? ((Fragment) host).getActivity() : (Context) host;
            new AlertDialog.Builder(context)
                    .setTitle(titleRes)
                    .setMessage(messageRes)
                    .setPositiveButton(positiveRes, (dialog, which) -> Settings.INSTANCE.purchase(R.string.managedItemFull))
                    .setNegativeButton(negativeRes, null)
                    .show();
        }

        /** Bits 2 to 16 of the mask take the default texts, bit 32 an action that does nothing. */
        public static void requirePurchase$default(final PurchaseHost host, final boolean free, final int titleRes, final int messageRes, final int positiveRes, final int negativeRes, final Function0<Unit> onPurchased, final int mask, final Object marker) {
            host.requirePurchase((mask & 1) == 0 && free,
                    (mask & 2) != 0 ? R.string.purchase_title : titleRes,
                    (mask & 4) != 0 ? R.string.purchase_message : messageRes,
                    (mask & 8) != 0 ? R.string.purchase : positiveRes,
                    (mask & 16) != 0 ? android.R.string.cancel : negativeRes,
                    (mask & 32) != 0 || onPurchased == null ? () -> Unit.INSTANCE : onPurchased);
        }

        private DefaultImpls() {
        }
    }
}
