package fennevio.apps.undelete.ui.base.wizard;

import android.app.Activity;
import android.content.Context;
import android.support.v7.view.ActionMode;
import android.widget.Toast;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.FSListActivity;
import fennevio.apps.undelete.ui.ScanActivity;
import fennevio.apps.undelete.ui.base.MessageMaker;
import fennevio.apps.undelete.ui.base.ProgressHolder;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.util.AppUtils;
import fennevio.apps.undelete.util.Settings;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tiny.lib.kt.android.ui.TaskRunner;

/**
 * A screen that saves found files into a folder or uploads them, one job at a time, with its
 * progress in getProgress(). Drive and Dropbox sign-in can't be had here: an upload copies the
 * data into the Drive / Dropbox folder under Settings.getUploadFolder() (the stand-in for both).
 */
public interface RestoreWizard {
    GrowingLayout getProgress();

    StorageVolume getVolume();

    ProgressHolder getRestoreProgress();

    /** Set while a save or upload runs. */
    AtomicBoolean getScanningFlag();

    ActionMode getActionMode();

    void showRestoreResult(Context context, boolean success, File dir);

    /** Saves each file of the queue into the local folder path. */
    void processLocalFiles(ScanActivity.ScanQueue<DeletedFile> files, String path, Function1<? super DeletedFile, Unit> start, Function1<? super Boolean, Unit> end);

    /** Uploads each file of the queue into the Drive folder folderId. */
    void processFiles(ScanActivity.ScanQueue<DeletedFile> files, String folderId, Function1<? super DeletedFile, Unit> start, Function1<? super Boolean, Unit> end);

    void uploadFiles(List<? extends DeletedFile> files);

    void uploadToDrive(List<? extends DeletedFile> files, String path, ProgressHolder progressHolder);

    void uploadToFolder(List<? extends DeletedFile> files, String folder, String path, ProgressHolder progressHolder);

    final class RestoreWizardActions {
        static final String UPLOAD_FOLDER = "Undeleter";

        /** Whether no job runs; while one does, the user is asked to wait. */
        public static boolean isStopped(final RestoreWizard wizard) {
            if (!wizard.getScanningFlag().get()) {
                return true;
            }
            Toast.makeText((Context) wizard, R.string.wait_for_job, Toast.LENGTH_SHORT).show();
            return false;
        }

        /** Tells whether the files were saved, offering to open the folder. */
        public static void showRestoreResult(final RestoreWizard wizard, final Context context, final boolean success, final File dir) {
            ((Activity) wizard).runOnUiThread(() -> MessageMaker.Companion.make(context, success ? R.string.toast_text_restore_success : R.string.toast_text_restore_error, 1,
                    () -> {
                        context.startActivity(FSListActivity.Companion.createIntent(dir.getAbsolutePath()));
                        return Unit.INSTANCE;
                    }).show());
        }

        public static void restoreFilesTo(final RestoreWizard wizard, final Context context, final File outPath, final List<? extends DeletedFile> files) {
            wizard.processLocalFiles(new ScanActivity.ScanQueue<DeletedFile>(files), outPath.getAbsolutePath(), progressStep(wizard, wizard.getRestoreProgress(), files.size()),
                    progressEnd(wizard, wizard.getRestoreProgress(), outPath));
        }

        public static void uploadFiles(final RestoreWizard wizard, final List<? extends DeletedFile> files) {
            wizard.uploadToDrive(files, UPLOAD_FOLDER, wizard.getRestoreProgress());
        }

        public static void uploadFilesToDrive(final RestoreWizard wizard, final List<? extends DeletedFile> files, final String path, final ProgressHolder progressHolder) {
            wizard.processFiles(new ScanActivity.ScanQueue<DeletedFile>(files), path, progressStep(wizard, progressHolder, files.size()),
                    progressEnd(wizard, progressHolder, driveFolder(path)));
        }

        /** Dropbox: the files go into path under the Dropbox folder. */
        public static void restoreLocalFiles(final RestoreWizard wizard, final List<? extends DeletedFile> files) {
            wizard.uploadToFolder(files, new File(Settings.INSTANCE.getUploadFolder(), "Dropbox").getPath(), UPLOAD_FOLDER, wizard.getRestoreProgress());
        }

        public static void uploadFilesToFolder(final RestoreWizard wizard, final List<? extends DeletedFile> files, final String folder, final String path, final ProgressHolder progressHolder) {
            final File target = new File(folder, path);
            wizard.processLocalFiles(new ScanActivity.ScanQueue<DeletedFile>(files), target.getPath(), progressStep(wizard, progressHolder, files.size()),
                    progressEnd(wizard, progressHolder, target));
        }

        public static void processLocalFiles(final RestoreWizard wizard, final ScanActivity.ScanQueue<DeletedFile> files, final String path, final Function1<? super DeletedFile, Unit> start, final Function1<? super Boolean, Unit> end) {
            copyAll(wizard, files, new File(AppUtils.Prefs.getInstance().resolvePath(path)), start, end);
        }

        public static void processFiles(final RestoreWizard wizard, final ScanActivity.ScanQueue<DeletedFile> files, final String folderId, final Function1<? super DeletedFile, Unit> start, final Function1<? super Boolean, Unit> end) {
            copyAll(wizard, files, driveFolder(folderId), start, end);
        }

        private static File driveFolder(final String folderId) {
            return new File(new File(Settings.INSTANCE.getUploadFolder(), "Drive"), folderId);
        }

        /** In the background: each file's data into dir, then end with whether all were written. */
        private static void copyAll(final RestoreWizard wizard, final ScanActivity.ScanQueue<DeletedFile> files, final File dir, final Function1<? super DeletedFile, Unit> start, final Function1<? super Boolean, Unit> end) {
            TaskRunner.Companion.getDefault().runInBackground(() -> {
                boolean success = dir.isDirectory() || dir.mkdirs();
                DeletedFile file;
                while (success && (file = files.poll()) != null) {
                    start.invoke(file);
                    success = AppUtils.restoreFileWithDefaults(AppUtils.Prefs.getInstance(), file, new File(dir, file.getFileName()), wizard.getScanningFlag(), wizard.getRestoreProgress(), false, 16, null);
                }
                end.invoke(success);
                return Unit.INSTANCE;
            });
        }

        /** Shows the progress view and counts each file started. */
        private static Function1<DeletedFile, Unit> progressStep(final RestoreWizard wizard, final ProgressHolder holder, final int count) {
            ((Activity) wizard).runOnUiThread(() -> {
                // One holder serves every job of the screen: a job started while another ends
                // keeps the view shown.
                if (holder.getView().getParent() == null) {
                    wizard.getProgress().addView(holder.getView());
                }
                holder.setMax(count);
            });
            final int[] done = {0};
            return file -> {
                holder.update(done[0], file.getDisplayName(), ((Context) wizard).getString(R.string.restore_files_progress, ++done[0], count));
                return Unit.INSTANCE;
            };
        }

        /** Removes the progress view and shows the result. */
        private static Function1<Boolean, Unit> progressEnd(final RestoreWizard wizard, final ProgressHolder holder, final File dir) {
            return success -> {
                ((Activity) wizard).runOnUiThread(() -> wizard.getProgress().removeView(holder.getView()));
                wizard.showRestoreResult((Context) wizard, success, dir);
                return Unit.INSTANCE;
            };
        }

        private RestoreWizardActions() {
        }
    }
}
