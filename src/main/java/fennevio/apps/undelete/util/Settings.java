package fennevio.apps.undelete.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import billing.BillingService;

import fennevio.apps.undelete.R;

import java.io.File;

import tiny.lib.kt.ext.ex.ExApplication;

/**
 * The app's settings and what the user owns.
 */
public final class Settings {
    public static final Settings INSTANCE = new Settings();

    private boolean interstitialShown;

    private SharedPreferences prefs() {
        return ExApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public final boolean isFullVersion() {
        return BillingService.isPurchased(ExApplication.instance.getString(R.string.managedItemFull));
    }

    /** Starts the purchase of the item the resource names; a purchase the store refuses is told. */
    public final void purchase(final int skuRes) {
        if (!BillingService.purchase(ExApplication.instance.getString(skuRes))) {
            Toast.makeText(ExApplication.instance, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
        }
    }

    /** Sharing of files other than images is part of the full version. */
    public final boolean isFullShareAllowed() {
        return isFullVersion();
    }

    /** One interstitial a run, and none in the full version. */
    public final boolean isInterstitialAllowed() {
        return !isFullVersion() && !this.interstitialShown;
    }

    public final void setInterstitialShown(final boolean shown) {
        this.interstitialShown = shown;
    }

    /**
     * Where uploads go. Drive and Dropbox sign-in can't be had here, so an upload is a copy into
     * this folder's Drive / Dropbox subfolder.
     */
    public final File getUploadFolder() {
        return new File(prefs().getString("uploadFolder", new File(ExApplication.instance.getFilesDir(), "uploads").getPath()));
    }

    private Settings() {
    }
}
