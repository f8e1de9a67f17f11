/*
 * Hosts the image scan screen: it sets up the action bar, a restore progress view and an
 * ImageScanFragment as the job fragment, and logs an analytics event on creation. Restore, upload
 * and processing calls from the restore and host interfaces are forwarded to static helpers, each
 * receiving this activity as the host. The activity keeps the state those helpers read back
 * through getters: a scanning flag, selection mode, action mode, the progress views and a storage
 * volume for external storage. Back and up navigation only proceed when
 * RestoreWizardActions.isStopped reports true.
 */
package fennevio.apps.undelete.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.base.BaseActivity;
import fennevio.apps.undelete.ui.base.ProgressHolder;
import fennevio.apps.undelete.ui.base.RestorableHost;
import fennevio.apps.undelete.ui.base.wizard.RestoreWizard;
import fennevio.apps.undelete.ui.fragments.images.ImageScanFragment;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import tiny.lib.misc.annotations.ContentLayout;
import tiny.lib.misc.app.ViewBinder;

@ContentLayout(layout = "R.layout.activity_image_restore")
public final class ImageScanActivity extends BaseActivity implements RestorableHost, RestoreWizard {

    /**
     * Each restore and upload method here only forwards to the matching static helper, passing
     * this activity so the helper can reach its context and the state exposed by the getters.
     */
    public void restoreTo(Context context, File outPath, List<? extends DeletedFile> list) {
        RestoreWizard.RestoreWizardActions.restoreFilesTo(this, context, outPath, list);
    }

    @Override
    public void showRestoreResult(Context context, boolean success, File dir) {
        RestoreWizard.RestoreWizardActions.showRestoreResult(this, context, success, dir);
    }

    @Override
    public void restoreWithPath(DeletedFile file, StorageVolume volume, String defaultPath, Function1<? super String, Unit> restore) {
        RestorableHost.RestoreActions.restoreWithPath(this, file, volume, defaultPath, restore);
    }

    @Override
    public void processFiles(ScanActivity.ScanQueue<DeletedFile> files, String folderId, Function1<? super DeletedFile, Unit> start, Function1<? super Boolean, Unit> end) {
        RestoreWizard.RestoreWizardActions.processFiles(this, files, folderId, start, end);
    }

    @Override
    public void uploadToDrive(List<? extends DeletedFile> list, String path, ProgressHolder progressHolder) {
        RestoreWizard.RestoreWizardActions.uploadFilesToDrive(this, list, path, progressHolder);
    }

    @Override
    public void uploadToFolder(List<? extends DeletedFile> list, String folder, String path, ProgressHolder progressHolder) {
        RestoreWizard.RestoreWizardActions.uploadFilesToFolder(this, list, folder, path, progressHolder);
    }

    @Override
    public void processLocalFiles(ScanActivity.ScanQueue<DeletedFile> files, String path, Function1<? super DeletedFile, Unit> start, Function1<? super Boolean, Unit> end) {
        RestoreWizard.RestoreWizardActions.processLocalFiles(this, files, path, start, end);
    }

    @Override
    public void uploadFiles(List<? extends DeletedFile> list) {
        RestoreWizard.RestoreWizardActions.uploadFiles(this, list);
    }

    /**
     * Forwards the list to RestoreWizardActions.restoreLocalFiles with this activity as host.
     */
    public void uploadToDropbox(List<? extends DeletedFile> list) {
        RestoreWizard.RestoreWizardActions.restoreLocalFiles(this, list);
    }

    /**
     * Gate used by onBackPressed and so also by up navigation; true only when the wizard helpers
     * report this host as stopped.
     */
    public boolean canLeave() {
        return RestoreWizard.RestoreWizardActions.isStopped(this);
    }

    /**
     * Property descriptors handed to the two delegates: index 0 describes progress and index 1
     * describes restoreProgress, so the getters and the setter must keep using these indices.
     */
    private static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanActivity.class), "progress", "getProgress()Lfahrbot/apps/undelete/ui/widgets/GrowingLayout;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanActivity.class), "restoreProgress", "getRestoreProgress()Lfahrbot/apps/undelete/ui/base/ProgressHolder;"))};
    /**
     * View-binding delegate behind getProgress; onCreate reads it only after super.onCreate has
     * run.
     */
    private final ReadOnlyProperty progressDelegate = ViewBinder.bindView(this, null, 1, null);
    /**
     * Shared flag handed out by getScanningFlag; it starts false and this class never changes it,
     * so whoever holds the reference sets and clears it.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    @Override
    public AtomicBoolean getScanningFlag() {
        return this.running;
    }
    private boolean selectionMode;

    @Override
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public boolean isSelectionMode() {
        return this.selectionMode;
    }
    private ActionMode actionMode;

    @Override
    public ActionMode getActionMode() {
        return this.actionMode;
    }
    /**
     * Not-null delegate: reading getRestoreProgress before setRestoreProgress throws
     * IllegalStateException.
     */
    private final ReadWriteProperty restoreProgressDelegate = Delegates.INSTANCE.notNull();

    public void setRestoreProgress(ProgressHolder progressHolder) {
        this.restoreProgressDelegate.setValue(this, delegatedProperties[1], progressHolder);
    }

    @Override
    public GrowingLayout getProgress() {
        return (GrowingLayout) this.progressDelegate.getValue(this, delegatedProperties[0]);
    }

    @Override
    public ProgressHolder getRestoreProgress() {
        return (ProgressHolder) this.restoreProgressDelegate.getValue(this, delegatedProperties[1]);
    }
    /**
     * Built once per activity instance from the external storage directory and returned unchanged
     * by getVolume, which restoreToUndeleter passes to restoreWithPath.
     */
    private StorageVolume storage = new StorageVolume("/dev/storage", Environment.getExternalStorageDirectory().getAbsolutePath(), "fuse");

    @Override
    public StorageVolume getVolume() {
        return this.storage;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Inflated with the progress layout as parent so it gets that parent's layout parameters,
        // but not attached to it here.
        View restoreView = getLayoutInflater().inflate(R.layout.progress_scan_progress, getProgress(), false);
        // A null view becomes a NullPointerException here instead of reaching the ProgressHolder
        // constructor.
        if (restoreView == null) {
            Intrinsics.throwNpe();
        }
        // Must come before anything calls getRestoreProgress, since the not-null delegate has no
        // value until now.
        setRestoreProgress(new ProgressHolder(restoreView, null, 2, null));
        setJobFragment(new ImageScanFragment());
        Answers.getInstance().logCustom(new CustomEvent("Image Scan"));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while canLeave is false, leaving the activity open; a later press goes
        // through once the helpers report stopped.
        if (canLeave()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through the same canLeave gate as Back; if that throws, finish is tried instead,
        // any error from it is dropped, and the up action is reported as handled in every case.
        try {
            onBackPressed();
        } catch (Throwable e) {
            try {
                finish();
            } catch (Throwable e2) {
            }
        }
        return true;
    }

    /**
     * The list must not be empty: its first element is passed to restoreWithPath, and first throws
     * NoSuchElementException on an empty list.
     */
    public final void restoreToUndeleter(List<? extends DeletedFile> files) {
        StringBuilder builder = new StringBuilder();
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String absolutePath;
        // Fall back to the legacy SD card mount point when no external storage path is available
        if (externalStorageDirectory == null || (absolutePath = externalStorageDirectory.getAbsolutePath()) == null) {
            absolutePath = "/mnt/sdcard";
        }
        // For example an external storage path of /storage/emulated/0 gives
        // /storage/emulated/0/Undeleter as the default path.
        String path = builder.append(absolutePath).append("/Undeleter").toString();
        // RestoreCallback is handed the path string and restores the whole list, not only the
        // first file, into that directory.
        restoreWithPath(CollectionsKt.first(files), getVolume(), path, new RestoreCallback(files));
    }

    /**
     * The untyped invoke casts its argument to String, so any other argument throws
     * ClassCastException; the typed invoke passes the captured files to restoreTo with a File
     * built from the path.
     */
    private final class RestoreCallback extends Lambda implements Function1 {
        private final List<? extends DeletedFile> files;

        RestoreCallback(List<? extends DeletedFile> files) {
            super(1);
            this.files = files;
        }

        @Override
        public Object invoke(Object object) {
            invoke((String) object);
            return Unit.INSTANCE;
        }

        public final void invoke(String it) {
            ImageScanActivity.this.restoreTo(ImageScanActivity.this, new File(it), files);
        }
    }
}
