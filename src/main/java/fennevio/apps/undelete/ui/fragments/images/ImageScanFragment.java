/*
 * Scans external storage for recoverable images and lists them while the scan runs. A background
 * job walks the storage tree twice. The first walk totals the size of files under 500 MB for
 * progress. The second walk goes from the smallest file to the largest: it tests each file's first
 * bytes against the image analyzers, and if none match and the name is not in the skip list, it
 * probes every byte position of the file for an embedded header. Each find is posted through
 * addDispatcher to one handler thread, which records it in scannedItems and inserts it into the
 * adapter's SortedList if it is large enough. Changing the sort or filters posts to
 * resortRefilterDispatcher, which rebuilds the SortedList from scannedItems, while selecting rows
 * opens an action mode for saving or uploading them.
 */
package fennevio.apps.undelete.ui.fragments.images;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.util.SortedList;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.squareup.picasso.Picasso;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.deep.analyzers.Analyzer;
import fennevio.apps.undelete.storage.deep.analyzers.GifAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.ImageAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.PngAnalyzer;
import fennevio.apps.undelete.storage.progress.ProgressTracker;
import fennevio.apps.undelete.ui.AboutActivity;
import fennevio.apps.undelete.ui.ImageScanActivity;
import fennevio.apps.undelete.ui.PreviewActivity;
import fennevio.apps.undelete.ui.ScanActivity;
import fennevio.apps.undelete.ui.base.BaseActivity;
import fennevio.apps.undelete.ui.base.BaseViewHolder;
import fennevio.apps.undelete.ui.base.JobFragment;
import fennevio.apps.undelete.ui.base.SelectableAdsAdapter;
import fennevio.apps.undelete.ui.base.ThumbnailView;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.ui.fragments.FiltersFragment;
import fennevio.apps.undelete.ui.fragments.base.AdapterAdsController;
import fennevio.apps.undelete.ui.fragments.base.NativeAdsController;
import fennevio.apps.undelete.ui.widgets.DividerDecoration;
import fennevio.apps.undelete.util.FormatUtils;
import fennevio.apps.undelete.util.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.ranges.RangesKt;
import kotlin.reflect.KProperty;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

import tiny.lib.kt.ext.IntentExtension;
import tiny.lib.kt.ext.LogExtension;
import tiny.lib.kt.ext.ViewExtension;
import tiny.lib.kt.ext.ex.ExApplication;
import tiny.lib.kt.ext.ex.ExDialogs;
import tiny.lib.kt.ext.ex.ExThreadsExtension;
import tiny.lib.log.LogSettings;
import tiny.lib.misc.annotations.LayoutName;
import tiny.lib.misc.app.ViewBinder;

/**
 * Fragment that runs the scan job; the listed finds live in the adapter's SortedList and the
 * complete record of finds lives in scannedItems.
 */
@LayoutName(value = "R.layout.fragment_image_scan")
public final class ImageScanFragment
        extends JobFragment
{
    /**
     * Size of the single buffer reused for every read: 16 KiB, so one deep-scan chunk is up to
     * 16384 bytes, while the header test reads only the first 1024.
     */
    private static final int ANALYZE_BUFFER_SIZE = 16 * 1024;

    // region Fields & Properties

    private ActionMode actionMode;

    /**
     * Bound by ViewBinder and read through delegatedProperties[0]; usable only once the fragment's
     * view exists.
     */
    private final ReadOnlyProperty itemsView = ViewBinder.bindView$default(this, null, 1, null);
    /**
     * Created on first read by AnControllerInit, which captures the adapter, so it must not be
     * read before setAdapter runs in onViewCreated.
     */
    private final Lazy anController;
    /**
     * Not-null delegate: reading it before onViewCreated calls setAdapter throws
     * IllegalStateException.
     */
    private final ReadWriteProperty adapter;

    /**
     * Matches names ending in jpg, jpeg, png, gif or bmp, in any letter case.
     */
    private final Regex imagePattern;
    /**
     * Files whose names end in one of these extensions, in any case, and whose first bytes match
     * no analyzer are counted toward progress but never byte-scanned; mp. accepts any third
     * character, as in mp3 or mp4.
     */
    private final Regex skipPattern;

    /**
     * Handler built on first use by ScanLooperProvider; both dispatchers and the ad controller
     * post through it.
     */
    private final Lazy uiHandler;

    /**
     * Every find in arrival order, whatever its size; each item's index equals its position here.
     * It is touched only inside the two dispatchers, both of which run on uiHandler.
     */
    private final ArrayList<DeepFileObject> scannedItems;
    /**
     * Posts each find from the scan thread to uiHandler, where it is recorded and possibly listed.
     */
    private final Lazy addDispatcher;
    /**
     * Posts a full rebuild of the listed finds to uiHandler after the sort or filters change.
     */
    private final Lazy resortRefilterDispatcher;

    /**
     * Fast scroller bound from the view, read through delegatedProperties[6].
     */
    private final ReadOnlyProperty fastScroller;

    // endregion

    public ImageScanFragment()
    {
        anController = LazyKt.lazy(new AnControllerInit());
        adapter = Delegates.INSTANCE.notNull();

        imagePattern = new Regex(".*\\.(jp(e)?g|png|gif|bmp)$", RegexOption.IGNORE_CASE);
        skipPattern = new Regex(".*\\.(apk|dex|zip|avi|mov|mkv|mp.|pdf|epub|gz|rar)$", RegexOption.IGNORE_CASE);

        uiHandler = LazyKt.lazy(ScanLooperProvider.INSTANCE);

        scannedItems = new ArrayList<>();

        addDispatcher = LazyKt.lazy(new AddDispatcherInit());
        resortRefilterDispatcher = LazyKt.lazy(new ResortDispatcherInit());

        fastScroller = ViewBinder.bindView$default(this, null, 1, null);
    }

    /**
     * Builds the SortedList callback for one comparator. Because the comparator is fixed inside
     * the callback, a new sort order needs a new SortedList, which the resort dispatcher creates.
     */
    private SortedList.Callback<DeepFileObject> createListCallback(final Comparator<DeletedFile> comparator)
    {
        return new SortedList.Callback<DeepFileObject>()
        {
            @Override
            public int compare(final DeepFileObject o1, final DeepFileObject o2)
            {
                return comparator.compare(o1, o2);
            }

            @Override
            public void onInserted(int position, int count)
            {
                // SortedList positions count finds only, so each position goes through the
                // adapter's mapPosition before the RecyclerView is notified.
                getAdapter().notifyItemRangeInserted(getAdapter().mapPosition(position), count);
            }
            @Override
            public void onRemoved(int position, int count)
            {
                getAdapter().notifyItemRangeRemoved(getAdapter().mapPosition(position), count);
            }
            @Override
            public void onMoved(int fromPosition, int toPosition)
            {
                getAdapter().notifyItemMoved(getAdapter().mapPosition(fromPosition), getAdapter().mapPosition(toPosition));
            }
            @Override
            public void onChanged(int position, int count)
            {
                getAdapter().notifyItemRangeChanged(getAdapter().mapPosition(position), count);
            }

            // Two entries are the same find when both the file path and the offset agree, so
            // images carved from one file at offsets 0 and 4096 stay separate rows. Null items or
            // files compare as null, so two nulls count as equal.
            @Override
            public boolean areItemsTheSame(final DeepFileObject item1, final DeepFileObject item2)
            {
                final File file1 = item1 != null ? item1.getFile() : null;
                final File file2 = item2 != null ? item2.getFile() : null;
                return    Intrinsics.areEqual(file1 != null ? file1.getAbsolutePath() : null, file2 != null ? file2.getAbsolutePath() : null)
                        && Intrinsics.areEqual(item1 != null ? item1.getOffset() : null, item2 != null ? item2.getOffset() : null);
            }
            // Uses the same path-and-offset test as areItemsTheSame, so a find whose size or
            // properties differ is not reported as changed.
            @Override
            public boolean areContentsTheSame(final DeepFileObject oldItem, final DeepFileObject newItem)
            {
                final File oldFile = oldItem != null ? oldItem.getFile() : null;
                final File newFile = newItem != null ? newItem.getFile() : null;
                return    Intrinsics.areEqual(oldFile != null ? oldFile.getAbsolutePath() : null, newFile != null ? newFile.getAbsolutePath() : null)
                    && Intrinsics.areEqual(oldItem != null ? oldItem.getOffset() : null, newItem != null ? newItem.getOffset() : null);
            }
        };
    }

    /**
     * Opting in here makes the framework call onCreateOptionsMenu for this fragment.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops any items the host already added, so only the scan_activity menu
        // shows.
        if (menu != null)
            menu.clear();
        if (inflater != null)
            inflater.inflate(R.menu.scan_activity, menu);

        if (menu != null)
        {
            // Purchase is offered only in the free version; tips and send logs are hidden in every
            // case.
            final MenuItem item = menu.findItem(R.id.menu_item_purchase);
            if (item != null)
                item.setVisible(!Settings.INSTANCE.isFullVersion());
        }

        if (menu != null)
        {
            final MenuItem item = menu.findItem(R.id.menu_item_tips);
            if (item != null)
                item.setVisible(false);
        }

        if (menu != null)
        {
            final MenuItem item = menu.findItem(R.id.menu_item_send_logs);
            if (item != null)
                item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean result;

        // The id is boxed so that a null item matches no id and falls through to super.
        final Integer itemId = item != null ? item.getItemId() : null;

        if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_sort)))
        {
            // Any failure from the dialog is logged and swallowed; the item still counts as
            // handled.
            try
            {
                showSortDialog();
            }
            catch(Exception e)
            {
                LogExtension.logE(this, "Error", e);
            }

            result = true;
        }
        else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_filters)))
        {
            try
            {
                showFiltersFragment();
            }
            catch(Exception e)
            {
                LogExtension.logE(this, "Error", e);
            }

            result = true;
        }
        else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_purchase)))
        {
            Settings.INSTANCE.purchase(R.string.managedItemFull);
            result = true;
        }
        else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_about)))
        {
            startActivity(IntentExtension.intentFor$default(AboutActivity.class, null, 1, null));
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Must run on the UI thread. The dialog preselects the stored sort type, and nothing changes
     * until a button is pressed, when SortOrderClickListener stores the order and the type and
     * triggers a resort.
     */
    private void showSortDialog()
    {
        ExApplication.instance.ensureUiThread();

        final ExDialogs.ListDialogBuilder sortDialog = new ExDialogs.ListDialogBuilder();

        sortDialog.setTitle(R.string.title_sort);
        sortDialog.setItems(R.string.sort_item_by_scan,
                R.string.sort_item_by_size,
                R.string.sort_item_by_type);

        sortDialog.setSelectedItem(Settings.INSTANCE.getSortType());

        // Descending and ascending label the two buttons; SortOrderClickListener tells them apart
        // by comparing the click with the dialog's positive button.
        ExDialogs.ButtonsBuilder.setButtons$default(sortDialog,
                R.string.descending,
                R.string.ascending,
                0,
                new SortOrderClickListener(sortDialog, this),
                4,
                null);

        sortDialog.create().show();
    }

    /**
     * Shows the filter sheet limited to image settings; returns without action when there is no
     * FragmentManager.
     */
    private void showFiltersFragment()
    {
        final FragmentManager fm = getFragmentManager();
        if (fm == null)
            return;

        final FragmentTransaction ft = fm.beginTransaction();
        if (ft != null)
        {
            final FragmentManager currentFm = getFragmentManager();
            if (currentFm != null)
            {
                // Any earlier filter fragment under the same tag is removed in the same
                // transaction, so only one is shown.
                final Fragment fragment = currentFm.findFragmentByTag(FiltersFragment.Companion.getFragmentTag());
                if (fragment != null)
                    ft.remove(fragment);
            }

            // The transaction goes on the back stack, so popping it undoes the removal and the
            // show together.
            ft.addToBackStack(null);

            final FiltersFragment filtersFragment = new FiltersFragment();
            final Bundle arguments = new Bundle();
            // Type choices are hidden and the filters apply to images only.
            arguments.putBoolean(ScanActivity.Companion.getArgShowTypes(), false);
            arguments.putBoolean(ScanActivity.Companion.getArgImagesOnly(), true);
            filtersFragment.setArguments(arguments);
            // Applying filters posts a rebuild to the handler thread instead of changing the list
            // here.
            filtersFragment.setOnApply(new Function0<Unit>()
            {
                @Override
                public Unit invoke()
                {
                    getResortRefilterDispatcher().dispatch(Unit.INSTANCE);
                    return Unit.INSTANCE;
                }
            });

            filtersFragment.show(ft, FiltersFragment.Companion.getFragmentTag());
        }
    }

    /**
     * Sets up the list and the adapter, then starts the scan job; the adapter has to exist first
     * because the job's finds are inserted into its SortedList.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        getItemsView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the frequent inserts during the scan are drawn without animation.
        getItemsView().setItemAnimator(null);
        final RecyclerView recyclerView = getItemsView();
        // The view is dereferenced next for its context; a null view raises NullPointerException
        // here.
        if (view == null)
            Intrinsics.throwNpe();
        recyclerView.addItemDecoration(new DividerDecoration(view.getContext(), null));

        // Sorted with the comparator Settings holds right now; later changes go through the resort
        // dispatcher.
        final SortedList<DeepFileObject> sortedList = new SortedList<>(DeepFileObject.class, createListCallback(Settings.INSTANCE.getComparator()));
        setAdapter(new ItemsAdapter(sortedList));
        getAdapter().setAdFrequency(10);
        // First read of the ad controller, after setAdapter, because AnControllerInit needs the
        // adapter.
        getAnController().setHandler(getUiHandler());
        getItemsView().setHasFixedSize(false);

        getItemsView().setAdapter(getAdapter());
        getFastScroller().setRecyclerView(getItemsView());

        startJob(new Function1<JobFragment.Job, Unit>()
        {
            @Override
            public Unit invoke(final JobFragment.Job job)
            {
                // The progress view is reset before the job starts. The job offers no cancel, but
                // the task still checks isCancelled.
                job.setUiInitializer(ResetJobProgress.INSTANCE);
                job.setCancellable(false);
                job.setTask(new Function0<Unit>()
                {
                    @Override
                    public Unit invoke()
                    {
                        JobFragment.Job.setMessage$default(job, -1, R.string.message_initializing, false, false, 8, null);

                        final File externalDir = Environment.getExternalStorageDirectory();
                        if (LogSettings.debugEnabled)
                            LogExtension.logD(job, "External directory: " + externalDir.getAbsolutePath(), null);

                        // The progress bar runs from 0 to 100.
                        job.getProgress().setMax(100);

                        // Analyzers are tried in this order and the first whose matchHeader
                        // returns true is used, so a header accepted by more than one analyzer
                        // goes to the earliest in the list.
                        final List<Analyzer> analyzers = CollectionsKt.listOf(new Analyzer[] {
                                new ImageAnalyzer(getActivity()),
                                new GifAnalyzer(getActivity()),
                                new PngAnalyzer(getActivity())
                        });

                        // One buffer serves every read in the whole job, so no new chunk is
                        // allocated per file.
                        final byte[] buffer = new byte[ANALYZE_BUFFER_SIZE];

                        // Scratch object passed to matchHeader and used as the parent of each
                        // find; it is reset at the start of each deep scan and after every probe.
                        final DeepFileObject constantContainer = new DeepFileObject(new File("."));

                        // First pass only totals bytes for progress: files under 500 MB add their
                        // length and directories add nothing. For example, files of 2 MB and 600
                        // MB give a total of 2 MB.
                        long totalSize = 0L;
                        final Iterator sizeIterator = SequencesKt.filter(FilesKt.walkTopDown(externalDir), IsSmallOrDirectoryPredicate.INSTANCE).iterator();
                        while (sizeIterator.hasNext())
                        {
                            final File file = (File) sizeIterator.next();
                            totalSize += file.isFile() ? file.length() : 0L;
                        }

                        // The tracker starts at zero out of totalSize; matched, skipped and
                        // byte-scanned files all advance it.
                        final ProgressTracker scanProgress = new ProgressTracker(totalSize, 0L);

                        // smaller files are scanned first
                        final Iterator files = SequencesKt.filter(
                                SequencesKt.sortedWith(FilesKt.walkTopDown(externalDir), new FileSizeComparator()),
                                IsSmallOrDirectoryFilter.INSTANCE).iterator();

                        // Sorting needs the whole walk before the first file is scanned, and the
                        // 500 MB filter runs on the sorted sequence.
                        while (files.hasNext())
                        {
                            final File item = (File) files.next();

                            if (job.isCancelled())
                                break;

                            if (LogSettings.debugEnabled)
                                LogExtension.logD(job, "Scanning " + item.getAbsolutePath(), null);

                            // Directories are not read; they only refresh the status text with the
                            // directory name, the number of listed finds and the ETA.
                            if (item.isDirectory())
                            {
                                JobFragment.Job.setProgressText$default(job,
                                        scanProgress.getProgress(),
                                        getString(R.string.image_restore_scanning, item.getName()),
                                        getString(R.string.count_items_found_eta,
                                                ExApplication.instance.getResources().getQuantityString(
                                                        R.plurals.items_found_quantity,
                                                        getAdapter().getItems().size(),
                                                        Integer.valueOf(getAdapter().getItems().size())),
                                                job.getProgress().getRemainingText()),
                                        false,
                                        8,
                                        null);
                                continue;
                            }

                            try
                            {
                                boolean hasMatches = false;

                                int read = 0;
                                // Only the first 1024 bytes are read for the whole-file header
                                // test, and the stream is closed right away.
                                try (FileInputStream is = new FileInputStream(item))
                                {
                                    read = is.read(buffer, 0, 1024);
                                }

                                // Reads of 20 bytes or fewer skip the header test; this includes
                                // an empty file, where read returns -1.
                                if (read > 20)
                                {
                                    Analyzer ar = null;
                                    for (final Analyzer analyzer : analyzers)
                                    {
                                        // The header is tested at the very start of the file.
                                        if (analyzer.matchHeader(constantContainer, buffer, 0))
                                        {
                                            ar = analyzer;
                                            break;
                                        }
                                    }

                                    if (ar != null)
                                    {
                                        hasMatches = true;

                                        // A whole-file find has offset 0 and the file's full
                                        // length as its size; analyze fills in details, and the
                                        // find is dispatched whatever analyze returns.
                                        final DeepFileObject cont = new DeepFileObject(constantContainer, item);
                                        cont.setOffset(0L);
                                        cont.setSize(item.length());

                                        ar.analyze(cont, buffer, 0);
                                        getAddDispatcher().dispatch(cont);
                                    }
                                }

                                // A file counts fully toward progress when its header matched or
                                // its name is in the skip list; only other files are byte-scanned,
                                // and those advance progress one chunk at a time.
                                if (hasMatches)
                                {
                                    scanProgress.advance(item.length());
                                }
                                else if (skipPattern.matches(item.getName()))
                                {
                                    scanProgress.advance(item.length());
                                }
                                else
                                {
                                    // Scratch state is cleared before the first probe of this
                                    // file.
                                    constantContainer.reset();

                                    try (RandomAccessFile raf = new RandomAccessFile(item, "r"))
                                    {
                                        final long size = raf.length();
                                        long offset = 0L;

                                        // Each chunk must start more than 64 bytes before the end
                                        // of the file, so a file of 64 bytes or less is never
                                        // probed. For example, a 100-byte file is read once at
                                        // offset 0 and probed at indexes 0 to 67; offset then
                                        // becomes 36 and the loop ends.
                                        scan:
                                        while (offset < size - 64)
                                        {
                                            // A cancel here leaves the whole task, not just this
                                            // file.
                                            if (job.isCancelled())
                                                return Unit.INSTANCE;

                                            raf.seek(offset);
                                            read = raf.read(buffer);

                                            // Progress grows by every byte read, including the
                                            // bytes that overlap with the next chunk.
                                            scanProgress.advance(read);
                                            JobFragment.Job.setProgress$default(job, scanProgress.getProgress(), false, false, 4, null);

                                            // A read shorter than 64 bytes ends the scan of this
                                            // file.
                                            if (read < 64)
                                                break;

                                            int index = 0;
                                            while (true)
                                            {
                                                // Probing stops 32 bytes before the end of the
                                                // chunk, and the next chunk starts 64 bytes before
                                                // that end, so headers near the edge get probed
                                                // again there. For example, a full 16384-byte read
                                                // probes indexes 0 to 16351 and moves offset forward
                                                // by 16320.
                                                if (index >= read - 32)
                                                {
                                                    // next chunk overlaps the tail of this one
                                                    offset += RangesKt.coerceAtLeast(read - 64, 0);
                                                    // Offset is still 0 only when the first read
                                                    // returned exactly 64 bytes; going on would read the
                                                    // same chunk forever.
                                                    if (offset == 0L)
                                                        break scan;
                                                    continue scan;
                                                }

                                                try
                                                {
                                                    // every analyzer probes the same index
                                                    Analyzer ar = null;
                                                    for (final Analyzer analyzer : analyzers)
                                                    {
                                                        if (analyzer.matchHeader(constantContainer, buffer, index))
                                                        {
                                                            ar = analyzer;
                                                            break;
                                                        }
                                                    }

                                                    if (ar != null)
                                                    {
                                                        final DeepFileObject discoveredObject = new DeepFileObject(constantContainer, item);
                                                        // A match at index 5 of the chunk is at offset + 5.
                                                        discoveredObject.setOffset(offset + index);

                                                        if (LogSettings.debugEnabled)
                                                            LogExtension.logD(job, "Got header " + discoveredObject.getType() + ": " + discoveredObject.getFile() +
                                                                    " at offset " + discoveredObject.getOffset(), null);

                                                        // Only finds that analyze accepts are dispatched to
                                                        // the list.
                                                        if (ar.analyze(discoveredObject, buffer, 0))
                                                        {
                                                            getAddDispatcher().dispatch(discoveredObject);

                                                            if (LogSettings.debugEnabled)
                                                                LogExtension.logD(job, "Got " + discoveredObject.getType() + ": " + discoveredObject.getFile() +
                                                                        " at offset " + discoveredObject.getOffset() +
                                                                        " with size: " + discoveredObject.getSize(), null);
                                                        }
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    // A failing probe is logged and the scan moves on to
                                                    // the next index.
                                                    LogExtension.logE(job, "Error", e);
                                                }

                                                // Reset after every probe, match or not, so that the
                                                // next index starts from cleared scratch state.
                                                constantContainer.reset();
                                                // the next position is probed by all analyzers
                                                index++;
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // Any I/O or analysis error ends work on this file only; the loop
                                // continues with the next file.
                                LogExtension.logE(job, "Error", e);
                            }

                            // After each file, the progress bar and the status with the found
                            // count and ETA are refreshed.
                            JobFragment.Job.setProgress$default(job, scanProgress.getProgress(), false, false, 4, null);

                            job.getProgress().setStatus(R.string.count_items_found_eta,
                                    new Object[] {
                                            ExApplication.instance.getResources().getQuantityString(
                                                    R.plurals.items_found_quantity,
                                                    getAdapter().getItems().size(),
                                                    Integer.valueOf(getAdapter().getItems().size())),
                                            job.getProgress().getRemainingText()
                                    });
                        }

                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * The ad controller is destroyed before the view is torn down.
     */
    @Override
    public void onDestroyView()
    {
        getAnController().destroy();
        super.onDestroyView();
    }

    /**
     * Delegates take their KProperty from delegatedProperties, where index 2 is adapter.
     */
    private void setAdapter(final ItemsAdapter adapter)
    {
        this.adapter.setValue(this, delegatedProperties[2], adapter);
    }

    /**
     * The controller is created on first call by AnControllerInit.
     */
    private NativeAdsController getAnController()
    {
        return (NativeAdsController) anController.getValue();
    }

    private ItemsAdapter getAdapter()
    {
        return (ItemsAdapter) adapter.getValue(this, delegatedProperties[2]);
    }

    private ExThreadsExtension.Handler getUiHandler()
    {
        return (ExThreadsExtension.Handler) uiHandler.getValue();
    }

    private ExThreadsExtension.Handler.Dispatcher<DeepFileObject> getAddDispatcher()
    {
        return (ExThreadsExtension.Handler.Dispatcher<DeepFileObject>) addDispatcher.getValue();
    }

    /**
     * Package-private so that SortOrderClickListener can trigger a resort.
     */
    ExThreadsExtension.Handler.Dispatcher<Unit> getResortRefilterDispatcher()
    {
        return (ExThreadsExtension.Handler.Dispatcher<Unit>) resortRefilterDispatcher.getValue();
    }

    private FastScroller getFastScroller()
    {
        return (FastScroller) fastScroller.getValue(this, delegatedProperties[6]);
    }

    /**
     * Index 0 of delegatedProperties is itemsView.
     */
    public final RecyclerView getItemsView()
    {
        return (RecyclerView) itemsView.getValue(this, delegatedProperties[0]);
    }

    /**
     * Adapter that takes data rows from a SortedList of finds and ad rows from the ad controller;
     * it also keeps the selection and drives the action mode.
     */
    public final class ItemsAdapter
            extends SelectableAdsAdapter<DeletedFile, BaseViewHolder>
    {
        /**
         * Replaced as a whole by the resort dispatcher through setItems.
         */
        private SortedList<DeepFileObject> items;

        private final int thumbColor;
        /**
         * SRC_ATOP filter that tints the placeholder icons with thumbColor.
         */
        private final PorterDuffColorFilter thumbColorFilter;

        /**
         * Picasso is looked up through PicassoProvider on the first bind that loads an image.
         */
        private final Lazy picassoHolder;

        /**
         * The Formatter writes into sizeBuilder; both are reused for every bind and emptied before
         * each use.
         */
        private final StringBuilder sizeBuilder;
        private final LayoutInflater inflater;
        private final Formatter sizeFormatter;
        private final StringBuilder sizeTextBuilder;

        private final String sizePrefix;

        public ItemsAdapter(final SortedList<DeepFileObject> items)
        {
            super();

            this.items = items;

            // Needs an attached context; a null Resources raises NullPointerException.
            final Resources resources = ImageScanFragment.this.getContext().getResources();
            if (resources == null)
                Intrinsics.throwNpe();
            thumbColor = resources.getColor(R.color.thumbnails_color);
            thumbColorFilter = new PorterDuffColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);

            picassoHolder = LazyKt.lazy(PicassoProvider.INSTANCE);

            sizeBuilder  = new StringBuilder(100);
            inflater = LayoutInflater.from(ImageScanFragment.this.getContext());
            sizeFormatter= new Formatter(sizeBuilder);
            sizeTextBuilder = new StringBuilder(50);

            sizePrefix = ImageScanFragment.this.getContext().getString(R.string.fileSizePrefix);

            // Stable ids come from getDataItemId, which returns each find's own id.
            setHasStableIds(true);

            // Keeps the action mode in step with the selection: an empty selection finishes it,
            // otherwise a mode is started if none is showing and its title shows the count.
            setOnSelectionChanged(new Function1<DeletedFile, Unit>()
            {
                @Override
                public Unit invoke(final DeletedFile changedItem)
                {
                    if (ItemsAdapter.this.getSelectedItems().size() == 0)
                    {
                        final BaseActivity host = getHostActivity();
                        if (host != null)
                            host.finishActionMode();
                    }
                    else
                    {
                        // actionMode is set by the onCreate callback below and cleared by
                        // onDestroy, so it tells whether a mode is showing.
                        if (actionMode == null)
                        {
                            final BaseActivity host = getHostActivity();
                            if (host != null)
                            {
                                host.startActionModeWith(new Function1<BaseActivity.ActionModeCallbacks, Unit>()
                                {
                                    @Override
                                    public Unit invoke(final BaseActivity.ActionModeCallbacks callbacks)
                                    {
                                        callbacks.onCreate(new Function2<ActionMode, Menu, Boolean>()
                                        {
                                            @Override
                                            public Boolean invoke(final ActionMode actionMode, final Menu menu)
                                            {
                                                final BaseActivity activity = getHostActivity();
                                                if (activity != null)
                                                {
                                                    final MenuInflater menuInflater = activity.getMenuInflater();
                                                    if (menuInflater != null)
                                                        menuInflater.inflate(R.menu.files_list_action_mode, menu);
                                                }

                                                // Stored so that later selection changes retitle
                                                // this mode instead of starting another.
                                                ImageScanFragment.this.actionMode = actionMode;

                                                // Shred is hidden in both create and prepare, so it
                                                // never shows for these finds.
                                                final MenuItem item = menu.findItem(R.id.menu_item_shred);
                                                if (item != null)
                                                    item.setVisible(false);

                                                actionMode.setTitle(ImageScanFragment.this.getString(R.string.cab_selected,
                                                        Integer.valueOf(ItemsAdapter.this.getSelectedItems().size())));

                                                return true;
                                            }
                                        });
                                        callbacks.onPrepare(new Function2<ActionMode, Menu, Boolean>()
                                        {
                                            @Override
                                            public Boolean invoke(final ActionMode actionMode, final Menu menu)
                                            {
                                                final MenuItem item = menu.findItem(R.id.menu_item_shred);
                                                if (item != null)
                                                    item.setVisible(false);

                                                actionMode.setTitle(ImageScanFragment.this.getString(R.string.cab_selected,
                                                        Integer.valueOf(ItemsAdapter.this.getSelectedItems().size())));

                                                return true;
                                            }
                                        });
                                        callbacks.onDestroy(new Function1<ActionMode, Unit>()
                                        {
                                            @Override
                                            public Unit invoke(final ActionMode actionMode)
                                            {
                                                // Closing the mode clears the selection and forgets
                                                // the mode, so the next selection opens a new one.
                                                getAdapter().clearSelection();
                                                ImageScanFragment.this.actionMode = null;

                                                return Unit.INSTANCE;
                                            }
                                        });
                                        callbacks.onActionItemClicked(new Function2<ActionMode, MenuItem, Boolean>()
                                        {
                                            @Override
                                            public Boolean invoke(final ActionMode mode, final MenuItem item)
                                            {
                                                boolean result = false;

                                                switch (item.getItemId())
                                                {
                                                    case R.id.menu_item_select_all:
                                                    {
                                                        // Selects every listed find; with an empty list,
                                                        // last is -1 and the loop is skipped. One
                                                        // notifyDataSetChanged redraws all rows after the
                                                        // loop.
                                                        final int last = getAdapter().getItems().size() - 1;
                                                        if (0 <= last)
                                                        {
                                                            for (int index = 0; ; ++index)
                                                            {
                                                                getAdapter().setSelected(getAdapter().getItems().get(index), true, false);
                                                                if (index == last)
                                                                    break;
                                                            }
                                                        }

                                                        getAdapter().notifyDataSetChanged();
                                                        result = true;
                                                        break;
                                                    }

                                                    case R.id.menu_item_save:
                                                    {
                                                        final BaseActivity host = getHostActivity();
                                                        // Save and the two uploads act only when the host is
                                                        // an ImageScanActivity; each gets a list copy of the
                                                        // selection, and the click counts as handled either
                                                        // way.
                                                        final ImageScanActivity context = host instanceof ImageScanActivity ? (ImageScanActivity) host : null;
                                                        if (context != null)
                                                            context.restoreToUndeleter(CollectionsKt.toList(ItemsAdapter.this.getSelectedItems()));
                                                        result = true;
                                                        break;
                                                    }

                                                    case R.id.menu_item_upload_gdrive:
                                                    {
                                                        final BaseActivity host = getHostActivity();
                                                        final ImageScanActivity context = host instanceof ImageScanActivity ? (ImageScanActivity) host : null;
                                                        if (context != null)
                                                            context.uploadFiles(CollectionsKt.toList(ItemsAdapter.this.getSelectedItems()));
                                                        result = true;
                                                        break;
                                                    }

                                                    case R.id.menu_item_upload_dropbox:
                                                    {
                                                        final BaseActivity host = getHostActivity();
                                                        final ImageScanActivity context = host instanceof ImageScanActivity ? (ImageScanActivity) host : null;
                                                        if (context != null)
                                                            context.uploadToDropbox(CollectionsKt.toList(ItemsAdapter.this.getSelectedItems()));
                                                        result = true;
                                                        break;
                                                    }

                                                    // Unknown items return false and are left to other
                                                    // handlers.
                                                    default:
                                                        break;
                                                }

                                                return result;
                                            }
                                        });
                                        return Unit.INSTANCE;
                                    }
                                });
                            }
                        }

                        final ActionMode mode = actionMode;
                        if (mode != null)
                            mode.setTitle(ImageScanFragment.this.getString(R.string.cab_selected,
                                    Integer.valueOf(ItemsAdapter.this.getSelectedItems().size())));
                    }

                    return Unit.INSTANCE;
                }
            });
        }

        public final void setItems(final SortedList<DeepFileObject> items)
        {
            this.items = items;
        }

        public final SortedList<DeepFileObject> getItems()
        {
            return items;
        }

        @Override
        public int getDataCount()
        {
            return items.size();
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(final ViewGroup parent, final int viewType)
        {
            return new ItemViewHolder(
                    LayoutInflater.from(ImageScanFragment.this.getContext()).inflate(R.layout.file_object_list_item, parent, false)
            );
        }

        @Override
        public BaseViewHolder onCreateAdViewHolder(final ViewGroup parent)
        {
            return getAnController().createViewHolder(
                    LayoutInflater.from(ImageScanFragment.this.getContext()).inflate(R.layout.file_object_ad_view, parent, false)
            );
        }

        @Override
        public void onBindItemViewHolder(final BaseViewHolder holder, final int position)
        {
            // Ad holders are bound in onBindAdViewHolder; only item holders are filled here, with
            // position indexing the SortedList directly.
            if (holder instanceof ItemViewHolder)
            {
                final DeepFileObject item = this.items.get(position);

                // The holder is the click listener for both the row and the thumbnail; onClick
                // tells them apart by view id.
                holder.itemView.setOnClickListener((View.OnClickListener) holder);
                ((ItemViewHolder) holder).getThumbnail().setOnClickListener((View.OnClickListener) holder);
                ((ItemViewHolder) holder).getNameView().setText(item.getName());
                ((ItemViewHolder) holder).getThumbnail().setItem(item);

                final View itemView = holder.itemView;
                // Rows whose view is Checkable show the selection state.
                final Checkable checkable = itemView instanceof Checkable ? (Checkable) itemView : null;
                if (checkable != null)
                    checkable.setChecked(isSelected(item));

                // Both builders are emptied before formatting so that text from the previous row
                // does not carry over.
                sizeBuilder.setLength(0);
                sizeTextBuilder.setLength(0);

                ((ItemViewHolder) holder).getSizeView().setText(sizePrefix + " "
                        + FormatUtils.formatSize(ImageScanFragment.this.getContext(), sizeFormatter, item.getSize(), false));

                // Only the first property flagged advanced is shown, as "title: value"; with none,
                // that line is hidden.
                FileType.Property advanced = null;
                final Iterator keys = item.getProperties().keySet().iterator();
                while (keys.hasNext())
                {
                    final FileType.Property key = (FileType.Property) keys.next();
                    if (key.advanced)
                    {
                        advanced = key;
                        break;
                    }
                }

                ((ItemViewHolder) holder).getAdvancedView().setVisibility(advanced != null ? View.VISIBLE : View.GONE);
                if (advanced != null)
                    ((ItemViewHolder) holder).getAdvancedView().setText(ImageScanFragment.this.getContext().getString(item.getProperties().getTitleRes(advanced))
                            + ": " + item.getProperties().getValueText(advanced));

                final Resources resources = ImageScanFragment.this.getContext().getResources();
                final Drawable drawable = resources != null ? resources.getDrawable(item.getType().thumbResId) : null;
                FileListFragment.ColorizedDrawable placeholder = null;
                if (drawable != null)
                {
                    // mutate() gives this drawable its own state, so the tint does not reach other
                    // users of the same resource.
                    final Drawable mutated = drawable.mutate();
                    if (mutated != null)
                    {
                        mutated.setColorFilter(thumbColorFilter);
                        placeholder = new FileListFragment.ColorizedDrawable(mutated);
                    }
                }

                getPicasso().load("undeleter://gfo/" + item.getFile().getAbsolutePath() + ":" + item.getOffset() + ":" + item.getSize())
                        .placeholder(placeholder)
                        .into(((ItemViewHolder) holder).getIconView());
            }
        }

        @Override
        public void onBindAdViewHolder(final BaseViewHolder holder, final int position)
        {
            getAnController().bindViewHolder(holder, position);
        }

        @Override
        public long getDataItemId(final int position)
        {
            // Returns the find's own id, which keeps row ids stable when the SortedList reorders.
            return items.get(position).getId();
        }

        public final Picasso getPicasso()
        {
            return (Picasso) picassoHolder.getValue();
        }
    }

    /**
     * Holds the views of one find row and handles taps on the row and on its thumbnail.
     */
    public final class ItemViewHolder extends BaseViewHolder implements View.OnClickListener
    {
        final private ThumbnailView thumbnail;
        final private ImageView iconView;
        final private TextView nameView;
        final private TextView sizeView;
        final private TextView advancedView;
        final private TextView debugInfoView;

        public ItemViewHolder(final View view)
        {
            super(view, false);

            thumbnail = (ThumbnailView) ViewExtension.findView(view, R.id.imagePanel);
            iconView = (ImageView) ViewExtension.findView(view, R.id.image);
            nameView = (TextView) ViewExtension.findView(view, R.id.name);
            sizeView = (TextView) ViewExtension.findView(view, R.id.size);
            advancedView = (TextView) ViewExtension.findView(view, R.id.advanced);
            debugInfoView = (TextView) ViewExtension.findView(view, R.id.debugInfo);
        }

        @Override
        public void onClick(final View view)
        {
            try
            {
                final Integer viewId = view != null ? view.getId() : null;

                if (Intrinsics.areEqual(viewId, Integer.valueOf(R.id.mainItemView)))
                {
                    // A tap on the row toggles the selection of the find at this holder's
                    // position, after mapPosition.
                    getAdapter().toggleSelection(getAdapter().getItems().get(getAdapter().mapPosition(getAdapterPosition())));
                }
                else if (Intrinsics.areEqual(viewId, Integer.valueOf(R.id.imagePanel)))
                {
                    // The preview gets a volume rooted at the external storage directory; its
                    // result comes back under PREVIEW_REQUEST_CODE.
                    final StorageVolume volume = new StorageVolume("/storage",
                            Environment.getExternalStorageDirectory().getAbsolutePath(),
                            "fuse");

                    final DeletedFile previewItem = getAdapter().getItems().get(getAdapter().mapPosition(getAdapterPosition()));
                    ImageScanFragment.this.startActivityForResult(PreviewActivity.Companion.createIntent(previewItem, volume, false),
                            FileListFragment.PREVIEW_REQUEST_CODE);
                }
            }
            catch(Exception e)
            {
                // Click failures are logged and do not propagate.
                LogExtension.logE(this, "Error", e);
            }
        }

        public final ThumbnailView getThumbnail() {
            return thumbnail;
        }

        public final ImageView getIconView() {
            return iconView;
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final TextView getSizeView() {
            return sizeView;
        }

        public final TextView getAdvancedView() {
            return advancedView;
        }

        public final TextView getDebugInfoView() {
            return debugInfoView;
        }
    }

    /**
     * Property references passed to the delegates. The getters index them by position (0
     * itemsView, 2 adapter, 6 fastScroller), so the order must stay as it is.
     */
    private static final KProperty[] delegatedProperties = new KProperty[] {

            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanFragment.class), "itemsView", "getItemsView()Landroid/support/v7/widget/RecyclerView;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanFragment.class), "anController", "getAnController()Lfahrbot/apps/undelete/ui/fragments/base/NativeAdsController;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanFragment.class), "adapter", "getAdapter()Lfahrbot/apps/undelete/ui/fragments/images/ImageScanFragment$ItemsAdapter;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanFragment.class), "uiHandler", "getUiHandler()Ltiny/lib/kt/ext/ex/ExThreadsExtension$Handler;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanFragment.class), "addDispatcher", "getAddDispatcher()Ltiny/lib/kt/ext/ex/ExThreadsExtension$Handler$Dispatcher;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanFragment.class), "resortRefilterDispatcher", "getResortRefilterDispatcher()Ltiny/lib/kt/ext/ex/ExThreadsExtension$Handler$Dispatcher;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanFragment.class), "fastScroller", "getFastScroller()Lcom/futuremind/recyclerviewfastscroll/FastScroller;"))

    };

    /**
     * Lazy initializer for the ad controller; it reads the adapter, so it must not run before
     * setAdapter.
     */
    private final class AnControllerInit
            implements Function0<AdapterAdsController>
    {
        @Override
        public AdapterAdsController invoke()
        {
            return new AdapterAdsController(ImageScanFragment.this, getAdapter());
        }
    }

    /**
     * Builds the dispatcher that receives finds from the scan thread and handles each one on
     * uiHandler.
     */
    private final class AddDispatcherInit
            implements Function0<ExThreadsExtension.Handler.Dispatcher<DeepFileObject>>
    {
        @Override
        public ExThreadsExtension.Handler.Dispatcher<DeepFileObject> invoke()
        {
            return ExThreadsExtension.Handler.dispatcher$default(getUiHandler(), 0, new Function1<DeepFileObject, Unit>()
            {
                @Override
                public Unit invoke(final DeepFileObject item)
                {
                    // The index is the arrival order; for example, the third find gets 2.
                    item.setIndex(scannedItems.size());
                    scannedItems.add(item);

                    // The test is strictly greater: a find exactly at the minimum size stays out
                    // of the list but is kept in scannedItems for later rebuilds.
                    if (item.getSize() > Settings.INSTANCE.getMinFileSize())
                        getAdapter().getItems().add(item);

                    return Unit.INSTANCE;
                }
            }, 1, null);
        }
    }

    /**
     * Builds the dispatcher that rebuilds the listed finds on uiHandler with the current
     * comparator and filters.
     */
    private final class ResortDispatcherInit
            implements Function0<ExThreadsExtension.Handler.Dispatcher<Unit>>
    {
        @Override
        public ExThreadsExtension.Handler.Dispatcher<Unit> invoke()
        {
            return ExThreadsExtension.Handler.dispatcher$default(getUiHandler(), 0, new Function1<Unit, Unit>()
            {
                @Override
                public Unit invoke(final Unit unit)
                {
                    // Clearing the old list in a batch sends its removals to the RecyclerView
                    // before the new list takes over.
                    getAdapter().getItems().beginBatchedUpdates();
                    getAdapter().getItems().clear();
                    getAdapter().getItems().endBatchedUpdates();

                    final SortedList<DeepFileObject> sortedList = new SortedList<>(DeepFileObject.class, createListCallback(Settings.INSTANCE.getComparator()));
                    getAdapter().setItems(sortedList);
                    // The selection is cleared together with the rebuild.
                    getAdapter().clearSelection();

                    // The new list is filled in one batch, so the RecyclerView gets grouped
                    // inserts.
                    sortedList.beginBatchedUpdates();

                    for (DeepFileObject item : scannedItems)
                    {
                        // Uses the current minimum size, so lowering it brings back finds that
                        // were hidden before.
                        if (item.getSize() > Settings.INSTANCE.getMinFileSize())
                            sortedList.add(item);
                    }

                    sortedList.endBatchedUpdates();

                    return Unit.INSTANCE;
                }
            }, 1, null);
        }
    }

}
