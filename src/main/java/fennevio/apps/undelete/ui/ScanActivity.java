/*
 * Opens on a storage volume, taken from the intent or else built from the disk image named in
 * Settings. It then empties the shared result pages and scans the volume's device in the
 * background. The scan tries the JPEG, GIF and PNG analyzers at each byte of 64 KiB chunks. Each
 * whole image found becomes a DeviceFile, which is added to Prefs and posted into the SortedList
 * of its category page; the ViewPager's FileListFragments show those lists. Three progress holders
 * share the progress container: one for restores, one for the inner Shredder and one for the scan.
 * Save, upload and shred requests pass to the RestorableHost, RestoreWizard and ShredWizard
 * helpers, with this screen as host.
 */
package fennevio.apps.undelete.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.util.SortedList;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.DeviceFile;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.deep.analyzers.Analyzer;
import fennevio.apps.undelete.storage.deep.analyzers.GifAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.ImageAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.PngAnalyzer;
import fennevio.apps.undelete.storage.progress.ProgressTracker;
import fennevio.apps.undelete.ui.base.BaseActivity;
import fennevio.apps.undelete.ui.base.ProgressHolder;
import fennevio.apps.undelete.ui.base.RestorableHost;
import fennevio.apps.undelete.ui.base.wizard.RestoreWizard;
import fennevio.apps.undelete.ui.base.wizard.ShredWizard;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.util.AppUtils;
import fennevio.apps.undelete.util.Settings;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import tiny.lib.kt.android.ui.TaskRunner;
import tiny.lib.misc.annotations.ContentView;

/**
 * The start screen: scans a volume's device (a disk image; raw devices need root) for the data
 * of deleted files and lists the finds on one page per category. From its pages the finds are
 * saved, uploaded, shredded and previewed; a menu item opens the image scan.
 */
@ContentView(layout = "R.layout.activity_scan")
public final class ScanActivity extends BaseActivity implements RestorableHost, RestoreWizard {
    public static final CompanionObject Companion = new CompanionObject();

    /** Bytes read at a time; a header is looked for at every byte of them. */
    private static final int CHUNK = 64 * 1024;
    /** Room kept at a chunk's end so a header there is read whole with the next chunk. */
    private static final int HEADER_ROOM = 16;

    /** Files waiting for a job, taken in order. */
    public static final class ScanQueue<T> extends ArrayDeque<T> {
        public ScanQueue(final Collection<? extends T> items) {
            super(items);
        }
    }

    /**
     * The volume and shred-flag keys are read from the intent and also written into each page's
     * arguments.
     */
    public static final class CompanionObject {
        public final String getExtraVolume() {
            return "volume";
        }

        public final String getExtraShredAllowed() {
            return "shredAllowed";
        }

        public final String getArgShowTypes() {
            return "showTypes";
        }

        public final String getArgImagesOnly() {
            return "imagesOnly";
        }

        private CompanionObject() {
        }
    }

    /**
     * Returned by getScanningFlag; this class itself never changes it.
     */
    private final AtomicBoolean restoring = new AtomicBoolean(false);
    /**
     * Holds the shred job's own state apart from restores; its progress holder is assigned in
     * onCreate.
     */
    private final Shredder shredder = new Shredder();
    private StorageVolume volume;
    private boolean shredAllowed;
    private ProgressHolder restoreProgress;
    private ProgressHolder scanProgress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        this.volume = intent.getParcelableExtra(Companion.getExtraVolume());
        // Without a volume extra, the screen scans the disk image saved in Settings, with mount
        // path / and type image.
        if (this.volume == null) {
            final String image = Settings.INSTANCE.getVolumeImage();
            this.volume = new StorageVolume(image, "/", "image");
        }
        // Shredding is allowed unless the caller turns it off.
        this.shredAllowed = intent.getBooleanExtra(Companion.getExtraShredAllowed(), true);
        // Three separate progress views let a restore, a shred and the scan each show their own
        // status.
        this.restoreProgress = new ProgressHolder(inflateProgress(), null, 2, null);
        this.shredder.holder = new ProgressHolder(inflateProgress(), null, 2, null);
        this.scanProgress = new ProgressHolder(inflateProgress(), null, 2, null);
        getProgress().setNeighbourView(findViewById(R.id.pager));

        // The page lists live in the shared Prefs instance and may still hold an earlier scan's
        // finds, so each one is emptied before this scan fills it.
        for (final kotlin.Pair<SortedList<DeletedFile>, AppUtils.ObservableList> page : AppUtils.Prefs.getInstance().getPages()) {
            page.getFirst().clear();
        }
        final ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(final int position) {
                final Bundle arguments = new Bundle();
                // The page position serves as the category key, so page i shows
                // PAGE_CATEGORIES[i]; register uses the same index.
                arguments.putInt(FileListFragment.Companion.getCategoryKey(), position);
                arguments.putBoolean(Companion.getExtraShredAllowed(), ScanActivity.this.shredAllowed);
                arguments.putParcelable(Companion.getExtraVolume(), ScanActivity.this.volume);
                final FileListFragment fragment = new FileListFragment();
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return AppUtils.Prefs.PAGE_CATEGORIES.length;
            }

            @Override
            public CharSequence getPageTitle(final int position) {
                return FileType.FileTypeCompanion.getCategoryName(AppUtils.Prefs.PAGE_CATEGORIES[position]);
            }
        });
        // A scan starts each time onCreate runs.
        startScan(new File(this.volume.getDevice()));
    }

    private View inflateProgress() {
        return getLayoutInflater().inflate(R.layout.progress_scan_progress, getProgress(), false);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.scan_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_item_image_scan) {
            startActivity(new Intent(this, ImageScanActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Scans the device in the background; each find is listed as soon as it is found. */
    private void startScan(final File device) {
        getProgress().addView(this.scanProgress.getView());
        this.scanProgress.update(-1, R.string.message_initializing, device.getPath());
        final Context context = this;
        TaskRunner.Companion.getDefault().runInBackground(() -> {
            int found = 0;
            try {
                // An I/O failure is logged, and the scan still ends with the finished status;
                // found is then 0.
                found = scan(device);
            } catch (IOException e) {
                tiny.lib.extensions.logging.Logs.error(this, "Scan of " + device + " failed", e);
            }
            this.scanProgress.update(100, getString(R.string.scan_finished),
                    getResources().getQuantityString(R.plurals.items_found_quantity, found, found));
            return Unit.INSTANCE;
        });
    }

    /**
     * Looks for a header at every byte with each analyzer; a whole image found is registered and
     * the scan goes on after its end. Returns the number of finds.
     */
    private int scan(final File device) throws IOException {
        // At each byte the analyzers are tried in this order, and the first one that fully accepts
        // wins.
        final List<Analyzer> analyzers = Arrays.asList(new ImageAnalyzer(this), new GifAnalyzer(this), new PngAnalyzer(this));
        // One template takes every header match and is reset before each try. A match is copied
        // into a new object before the full analysis.
        final DeepFileObject template = new DeepFileObject(device);
        final byte[] buffer = new byte[CHUNK];
        int found = 0;
        try (RandomAccessFile raf = new RandomAccessFile(device, "r")) {
            final long size = raf.length();
            // Progress counts the bytes of the device passed over, against the device's length.
            final ProgressTracker progress = new ProgressTracker(size, 0L);
            long position = 0L;
            while (position < size) {
                raf.seek(position);
                final int read = raf.read(buffer);
                if (read <= 0) {
                    break;
                }
                // Unless this chunk reaches the device's end, its last HEADER_ROOM bytes are not
                // probed and the next chunk starts at them. Example: size 1,048,576, position 0
                // and read 65,536 give limit 65,520 and next 65,520. The final chunk probes every
                // byte read.
                final int limit = position + read < size ? read - HEADER_ROOM : read;
                // A read of HEADER_ROOM bytes or fewer short of the end gives a limit of 0 or
                // below; no byte is probed, and max moves on one byte so the loop still advances.
                long next = position + Math.max(limit, 1);
                probe:
                for (int index = 0; index < limit; index++) {
                    for (final Analyzer analyzer : analyzers) {
                        template.reset();
                        if (analyzer.matchHeader(template, buffer, index)) {
                            final DeepFileObject candidate = new DeepFileObject(template, device);
                            // Offsets are absolute on the device: the chunk start plus the index.
                            candidate.setOffset(position + index);
                            if (analyzer.analyze(candidate, buffer, index)) {
                                register(candidate);
                                found++;
                                // After a find, the scan goes on just past its last byte. This
                                // drops the rest of the chunk and never looks for headers inside
                                // the image.
                                next = candidate.getOffset() + candidate.getSize();
                                break probe;
                            }
                        }
                    }
                }
                // The bytes jumped to next count as done; getProgress caps the percentage at 100.
                progress.advance(next - position);
                position = next;
                // The status is refreshed once per chunk or find, from the background thread.
                this.scanProgress.update(progress.getProgress(), getString(R.string.image_restore_scanning, device.getName()),
                        getResources().getQuantityString(R.plurals.items_found_quantity, found, found));
            }
        }
        return found;
    }

    /** Registers the find by index and lists it on the page of its category. */
    private void register(final DeepFileObject candidate) {
        // The find becomes a DeviceFile that points at its byte range on the device, and the
        // analyzers' properties are copied onto it.
        final DeviceFile file = new DeviceFile(candidate.getFile(), candidate.getOffset(), candidate.getSize(), candidate.getType());
        file.getProperties().putAll(candidate.getProperties());
        AppUtils.Prefs.getInstance().addFile(file);
        int page = 0;
        // A linear search for the page of the file's category. A category missing from
        // PAGE_CATEGORIES drives the index past the array's end, which throws.
        while (AppUtils.Prefs.PAGE_CATEGORIES[page] != file.getType().category) {
            page++;
        }
        final SortedList<DeletedFile> list = AppUtils.Prefs.getInstance().getPages().get(page).getFirst();
        // The add is posted to the Prefs handler instead of being made on the scan thread, where
        // register runs.
        AppUtils.Prefs.getInstance().getHandler().post(() -> list.add(file));
    }

    /** Asks for a folder, then saves the files into it. Called from any thread. */
    public final void save(final List<? extends DeletedFile> files) {
        // The folder prompt is built for files.get(0), so files must not be empty; the chosen path
        // then receives all of the files.
        runOnUiThread(() -> RestorableHost.RestoreActions.restore(this, files.get(0), this.volume, path -> {
            RestoreWizard.RestoreWizardActions.restoreFilesTo(this, this, new File(path), files);
            return Unit.INSTANCE;
        }));
    }

    public final void uploadToGdrive(final List<? extends DeletedFile> files) {
        uploadFiles(files);
    }

    public final void uploadToDropbox(final List<? extends DeletedFile> files) {
        RestoreWizard.RestoreWizardActions.restoreLocalFiles(this, files);
    }

    /** Shreds the files once the user confirms; complete runs after. */
    public final void shredFiles(final Collection<? extends DeletedFile> files, final Function0<Unit> complete) {
        // Confirmation and shredding go through the inner Shredder, so the shred job uses its own
        // progress holder and flags.
        ShredWizard.ShredWizardHelper.confirmAndShred(this.shredder, files, complete);
    }

    @Override
    public void restoreWithPath(final DeletedFile file, final StorageVolume volume, final String defaultPath, final Function1<? super String, Unit> restore) {
        RestorableHost.RestoreActions.restoreWithPath(this, file, volume, defaultPath, restore);
    }

    @Override
    public GrowingLayout getProgress() {
        // Looked up on each call; the Shredder's container resolves to this same view.
        return findViewById(R.id.progress);
    }

    @Override
    public StorageVolume getVolume() {
        return this.volume;
    }

    @Override
    public ProgressHolder getRestoreProgress() {
        return this.restoreProgress;
    }

    @Override
    public AtomicBoolean getScanningFlag() {
        return this.restoring;
    }

    @Override
    public ActionMode getActionMode() {
        // This screen reports no contextual action mode.
        return null;
    }

    @Override
    public void showRestoreResult(final Context context, final boolean success, final File dir) {
        RestoreWizard.RestoreWizardActions.showRestoreResult(this, context, success, dir);
    }

    /**
     * This method and the RestoreWizard methods below it each pass this screen to the static
     * helper for the same task.
     */
    @Override
    public void processLocalFiles(final ScanQueue<DeletedFile> files, final String path, final Function1<? super DeletedFile, Unit> start, final Function1<? super Boolean, Unit> end) {
        RestoreWizard.RestoreWizardActions.processLocalFiles(this, files, path, start, end);
    }

    @Override
    public void processFiles(final ScanQueue<DeletedFile> files, final String folderId, final Function1<? super DeletedFile, Unit> start, final Function1<? super Boolean, Unit> end) {
        RestoreWizard.RestoreWizardActions.processFiles(this, files, folderId, start, end);
    }

    @Override
    public void uploadFiles(final List<? extends DeletedFile> files) {
        RestoreWizard.RestoreWizardActions.uploadFiles(this, files);
    }

    @Override
    public void uploadToDrive(final List<? extends DeletedFile> files, final String path, final ProgressHolder progressHolder) {
        RestoreWizard.RestoreWizardActions.uploadFilesToDrive(this, files, path, progressHolder);
    }

    @Override
    public void uploadToFolder(final List<? extends DeletedFile> files, final String folder, final String path, final ProgressHolder progressHolder) {
        RestoreWizard.RestoreWizardActions.uploadFilesToFolder(this, files, folder, path, progressHolder);
    }

    /** The shred job of this screen. */
    private final class Shredder implements ShredWizard {
        /**
         * Given to the shred helper as this job's cancel request.
         */
        private final AtomicBoolean cancel = new AtomicBoolean(false);
        private ProgressHolder holder;
        /**
         * Plain state that the ShredWizard interface asks for; this class only stores it.
         */
        private boolean running;
        private boolean pendingClose;

        @Override
        public void shredFiles(final Collection<? extends DeletedFile> files, final Function0<Unit> complete) {
            ShredWizard.ShredWizardHelper.shredFiles(this, files, complete);
        }

        @Override
        public ViewGroup getContainer() {
            // Shred progress goes into the same container as scan and restore progress.
            return getProgress();
        }

        @Override
        public ProgressHolder getProgressHolder() {
            return this.holder;
        }

        @Override
        public AtomicBoolean getCancelRequested() {
            return this.cancel;
        }

        @Override
        public void setRunning(final boolean running) {
            this.running = running;
        }

        @Override
        public boolean isRunning() {
            return this.running;
        }

        @Override
        public void setPendingClose(final boolean pendingClose) {
            this.pendingClose = pendingClose;
        }

        @Override
        public boolean isPendingClose() {
            return this.pendingClose;
        }

        @Override
        public ActionMode getActionMode() {
            return null;
        }
    }
}
