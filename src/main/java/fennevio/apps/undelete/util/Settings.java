package fennevio.apps.undelete.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import billing.BillingService;

import fennevio.apps.undelete.R;

import fennevio.apps.undelete.storage.DeletedFile;

import java.io.File;
import java.util.Comparator;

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

    /** Sort types, in the order of the sort dialog's items. */
    public static final int SORT_BY_SCAN = 0;
    public static final int SORT_BY_SIZE = 1;
    public static final int SORT_BY_TYPE = 2;

    public final int getAscendingOrder() {
        return 1;
    }

    public final int getDescendingOrder() {
        return -1;
    }

    public final int getSortType() {
        return prefs().getInt("sortType", SORT_BY_SCAN);
    }

    public final void setSortType(final int sortType) {
        prefs().edit().putInt("sortType", sortType).apply();
    }

    public final int getSortOrder() {
        return prefs().getInt("sortOrder", getAscendingOrder());
    }

    public final void setSortOrder(final int sortOrder) {
        prefs().edit().putInt("sortOrder", sortOrder).apply();
    }

    /**
     * Orders found files by the sort type (scan order, size, or type then name) in the sort
     * order; ties fall back to scan order.
     */
    public final Comparator<DeletedFile> getComparator() {
        final Comparator<DeletedFile> byScan = Comparator.comparingInt(DeletedFile::getIndex);
        final Comparator<DeletedFile> primary;
        switch (getSortType()) {
            case SORT_BY_SIZE:
                primary = Comparator.comparingLong(DeletedFile::getSize);
                break;
            case SORT_BY_TYPE:
                primary = Comparator.comparing((DeletedFile file) -> file.getType().name()).thenComparing(DeletedFile::getName);
                break;
            default:
                primary = byScan;
        }
        final Comparator<DeletedFile> ordered = getSortOrder() == getDescendingOrder() ? primary.reversed() : primary;
        return ordered.thenComparing(byScan);
    }

    /** Found files of this size or less are not listed, in bytes. */
    public final long getMinFileSize() {
        return prefs().getLong("minFileSize", 1024L);
    }

    public final void setMinFileSize(final long minFileSize) {
        prefs().edit().putLong("minFileSize", minFileSize).apply();
    }

    /** The disk image scanned when the scan screen is not handed a volume. */
    public final String getVolumeImage() {
        return prefs().getString("volumeImage", new File(ExApplication.instance.getFilesDir(), "volume.img").getPath());
    }

    private Settings() {
    }
}
