/*
 * Shows a preview of one recovered file and offers save, share, upload and shred actions on it.
 * onCreate reads the volume, the shred permission and the file index from saved state or from the
 * launching intent built by PreviewIntentFactory. It then looks up the file and installs a preview
 * fragment chosen by the file's type, or shows a no-preview text. currentFile is shared state read
 * by the menu callbacks and action methods, and saving runs a purchase check, a folder choice and
 * a background restore in sequence. Restore, upload and shred work is forwarded to helpers of the
 * implemented host interfaces, which receive this activity with its flags and progress holders.
 */
package fennevio.apps.undelete.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.content.FileObjectContentProvider;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.RootFileItem;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.base.BaseActivity;
import fennevio.apps.undelete.ui.base.MessageMaker;
import fennevio.apps.undelete.ui.base.ProgressHolder;
import fennevio.apps.undelete.ui.base.PurchaseHost;
import fennevio.apps.undelete.ui.base.RestorableHost;
import fennevio.apps.undelete.ui.base.wizard.RestoreWizard;
import fennevio.apps.undelete.ui.base.wizard.ShredWizard;
import fennevio.apps.undelete.ui.fragments.preview.AudioPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.EpubPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.ImagePreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.PreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.TextPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.VideoPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.ZipPreviewFragment;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.ui.widgets.SmartUpdateFrame;
import fennevio.apps.undelete.util.Settings;
import fennevio.apps.undelete.util.AppUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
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

import tiny.lib.ads.AdListener;
import tiny.lib.core.app.Intents;
import tiny.lib.core.app.tasks.TaskRunner;
import tiny.lib.misc.annotations.ContentView;
import tiny.lib.misc.app.ViewBinder;
import tiny.lib.misc.blob.EventHub;

/**
 * Full-screen preview screen for one file that also acts as host for the restore, shred and
 * purchase helpers, exposing the flags, progress holders and volume they read through the
 * interface getters below.
 */
@ContentView(layout = "R.layout.preview_activity")
public final class PreviewActivity extends BaseActivity implements PurchaseHost, RestorableHost, RestoreWizard, ShredWizard, EventHub.Listener
{
    /**
     * Factory callers use to build the launching intent; its constructor is private, so this is
     * its only instance.
     */
    public static final PreviewIntentFactory Companion = new PreviewIntentFactory();

    /**
     * Extras key for a parcelled RootFileItem, used alike in the launching intent, the
     * saved-instance bundle and the fragment arguments, so onCreate and the fragment find the file
     * whichever path supplied it.
     */
    public static final String EXTRA_FILE = "generic_fo";

    /**
     * Property descriptors handed to the delegates; getters and setters index it 0 to 5, so
     * reordering or inserting an entry in the static block changes which descriptor each accessor
     * passes.
     */
    private static final KProperty[] propertyDelegates;

    /**
     * View delegates read through getProgress, getNoPreviewText and getMainFrame; onCreate first
     * reads them after super.onCreate.
     */
    private final ReadOnlyProperty progress = ViewBinder.bind(this, null, 1, null);
    private final ReadOnlyProperty noPreviewText = ViewBinder.bind(this, null, 1, null);
    private final ReadOnlyProperty mainFrame = ViewBinder.bind(this, null, 1, null);

    /**
     * Decides whether the shred menu item is shown; read from extras in onCreate and written back
     * in onSaveInstanceState, so it survives recreation.
     */
    private boolean shredAllowed;
    /**
     * Shared with the restore code: saveFile passes this flag to restoreFileWithDefaults, and
     * getScanningFlag hands the same object to the host helpers.
     */
    private final AtomicBoolean scanningFlag = new AtomicBoolean(false);
    private boolean backEnabled = true;

    /**
     * Exposed through getCancelRequested to the host interface helpers; this class itself never
     * sets it.
     */
    private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    /**
     * Kotlin notNull delegates created in the constructor; reading one before its setter has run
     * throws IllegalStateException, so onCreate sets both progress holders early and sets the
     * volume before anything reads it.
     */
    private final ReadWriteProperty volume;
    private final ReadWriteProperty restoreProgress;
    private final ReadWriteProperty shredProgress;
    /**
     * Plain flags driven by the host helpers through setRunning and setPendingClose; shred does
     * nothing while pendingClose is true.
     */
    private boolean running;
    private boolean pendingClose;
    private boolean restoring;
    /**
     * The file being previewed; null when no index was given or the lookup failed. Save, share and
     * upload skip their work when it is null, while shred does not accept null.
     */
    private DeletedFile currentFile;
    private ActionMode actionMode;

    /**
     * Order must match the index each accessor uses: 0 progress, 1 noPreviewText, 2 mainFrame, 3
     * volume, 4 restoreProgress, 5 shredProgress.
     */
    static
    {
        propertyDelegates = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewActivity.class), "progress", "getProgress()Lfahrbot/apps/undelete/ui/widgets/GrowingLayout;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewActivity.class), "noPreviewText", "getNoPreviewText()Landroid/widget/TextView;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewActivity.class), "mainFrame", "getMainFrame()Lfahrbot/apps/undelete/ui/widgets/SmartUpdateFrame;")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewActivity.class), "volume", "getVolume()Lfahrbot/apps/undelete/storage/StorageVolume;")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewActivity.class), "restoreProgress", "getRestoreProgress()Lfahrbot/apps/undelete/ui/base/ProgressHolder;")),
                Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewActivity.class), "shredProgress", "getShredProgress()Lfahrbot/apps/undelete/ui/base/ProgressHolder;"))
        };
    }

    public PreviewActivity()
    {
        super();
        // Until setVolume, setRestoreProgress and setShredProgress run, the matching getters
        // throw.
        volume = Delegates.INSTANCE.notNull();
        restoreProgress = Delegates.INSTANCE.notNull();
        shredProgress = Delegates.INSTANCE.notNull();
    }

    /**
     * Layout that hosts the restore progress view; onCreate links it to the main frame with
     * setNeighbourView, and the save flow adds and removes a child view in it.
     */
    @Override
    public GrowingLayout getProgress()
    {
        return (GrowingLayout) progress.getValue(this, propertyDelegates[0]);
    }

    private TextView getNoPreviewText()
    {
        return (TextView) noPreviewText.getValue(this, propertyDelegates[1]);
    }

    private SmartUpdateFrame getMainFrame()
    {
        return (SmartUpdateFrame) mainFrame.getValue(this, propertyDelegates[2]);
    }

    /**
     * The null check throws before the delegate is touched, so a null volume is never stored.
     */
    public void setVolume(StorageVolume value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        volume.setValue(this, propertyDelegates[3], value);
    }

    /**
     * Throws if read before onCreate has found a volume; onCreate finishes without setting one
     * when the extras lack it.
     */
    @Override
    public StorageVolume getVolume()
    {
        return (StorageVolume) volume.getValue(this, propertyDelegates[3]);
    }

    public void setRestoreProgress(ProgressHolder value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        restoreProgress.setValue(this, propertyDelegates[4], value);
    }

    /**
     * Progress holder for saveFile's restore: its view is added to getProgress() when a restore
     * starts and removed when RestoreTask ends.
     */
    @Override
    public ProgressHolder getRestoreProgress()
    {
        return (ProgressHolder) restoreProgress.getValue(this, propertyDelegates[4]);
    }

    public void setShredProgress(ProgressHolder value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        shredProgress.setValue(this, propertyDelegates[5], value);
    }

    /**
     * The host interface reads the shred progress holder through this getter, so getProgressHolder
     * returns shredProgress, not restoreProgress.
     */
    @Override
    public ProgressHolder getProgressHolder()
    {
        return (ProgressHolder) shredProgress.getValue(this, propertyDelegates[5]);
    }

    /**
     * These accessors only store and return fields; the implemented interfaces' helpers decide
     * when the values change.
     */
    @Override
    public void setRunning(boolean value) {
        running = value;
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void setPendingClose(boolean value) {
        pendingClose = value;
    }

    @Override
    public boolean isPendingClose()
    {
        return pendingClose;
    }

    /**
     * Returns the same AtomicBoolean every time, so a change made through one holder is seen by
     * all of them, including a background RestoreTask.
     */
    @Override
    public AtomicBoolean getScanningFlag()
    {
        return scanningFlag;
    }

    @Override
    public ActionMode getActionMode()
    {
        return actionMode;
    }

    @Override
    public AtomicBoolean getCancelRequested()
    {
        return cancelRequested;
    }

    /**
     * Builds the screen from saved state or the launching intent, picks the file and its preview
     * fragment, then requests an interstitial ad; with no volume in the extras the activity
     * finishes at once and no ad is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Window window = getWindow();
        if (window != null)
        {
            // Full-screen window.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The view getters are first used after super.onCreate; the progress layout then serves as
        // the parent for the inflations below.
        super.onCreate(savedInstanceState);
        // Both progress views are inflated with attachToRoot false: they take the parent's layout
        // parameters but stay detached until the save flow adds one with addView.
        View restoreView = getLayoutInflater().inflate(R.layout.progress_scan_progress, getProgress(), false);
        if (restoreView == null)
            Intrinsics.throwNpe();

        setRestoreProgress(new ProgressHolder(restoreView, null, 2, null));
        View shredView = getLayoutInflater().inflate(R.layout.progress_scan_progress, getProgress(), false);
        if (shredView == null)
            Intrinsics.throwNpe();

        setShredProgress(new ProgressHolder(shredView, null, 2, null));
        // Reset on every create, so a recreated activity starts with no pending close and no
        // restore marked as running.
        restoring = false;
        setPendingClose(false);
        backEnabled = true;
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
        {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(R.string.app_name_ab);
        }

        getProgress().setNeighbourView(getMainFrame());
        // The text becomes visible only on the no-preview paths below.
        getNoPreviewText().setVisibility(View.GONE);
        // Saved state wins over the intent; both carry the same keys because onSaveInstanceState
        // writes the keys createIntent uses, so after recreation the same file and volume come
        // back.
        Bundle extras = savedInstanceState;
        if (extras == null)
        {
            Intent intent = getIntent();
            extras = intent != null ? intent.getExtras() : null;
        }
        // Without extras, shredAllowed keeps its field default of false.
        shredAllowed = extras != null ? extras.getBoolean(ScanActivity.Companion.getExtraShredAllowed()) : shredAllowed;
        StorageVolume storageVolume = extras != null ? extras.getParcelable(ScanActivity.Companion.getExtraVolume()) : null;
        // A missing volume ends the activity here and nothing below runs, so getVolume is never
        // read unset during this call.
        if (storageVolume == null)
        {
            finish();
        }
        else
        {
            setVolume(storageVolume);
            // -1 is the no-file sentinel: a missing key, or an index saved while currentFile was
            // null, both give -1 and lead to the no-preview text.
            int fileIndex = extras != null ? extras.getInt(AppUtils.Prefs.getFileIndexKey(), -1) : -1;
            if (fileIndex == -1)
            {
                getNoPreviewText().setVisibility(View.VISIBLE);
            }
            else
            {
                DeletedFile file;
                // A parcelled RootFileItem takes priority over the index lookup; for example, an
                // intent with index 5 and no EXTRA_FILE loads Prefs.getFile(5), while the same
                // index with EXTRA_FILE uses the parcel.
                if (extras != null && extras.containsKey(EXTRA_FILE))
                {
                    file = (RootFileItem) extras.getParcelable(EXTRA_FILE);
                }
                else
                {
                    file = AppUtils.Prefs.getInstance().getFile(fileIndex);
                }

                // A null lookup result falls to the else branch and shows the no-preview text with
                // no subtitle and no fragment.
                if (file != null)
                {
                    // Send to Answers:
                    try
                    {
                        // Analytics event carrying the file type, its category name and a Root
                        // attribute derived from whether the file is a RootFileItem; any failure
                        // is swallowed so logging never stops the preview.
                        Answers.getInstance().logCustom((new CustomEvent("File Preview")).putCustomAttribute("Type", file.getType().name()).putCustomAttribute("Category", FileType.Companion.getCategoryName(file.getType().category)).putCustomAttribute("Root", file instanceof RootFileItem ? "No" : "Yes"));
                    }
                    catch (Throwable ignored)
                    {
                    }

                    // Stored before the fragment is chosen, so the options menu rebuilt below
                    // already sees the file.
                    currentFile = file;
                    ActionBar subtitleBar = getSupportActionBar();
                    if (subtitleBar != null)
                    {
                        subtitleBar.setSubtitle(file.getDisplayName());
                    }

                    // Fragment arguments repeat the index and, for a RootFileItem, the parcel
                    // under EXTRA_FILE, mirroring what the activity itself received.
                    Bundle arguments = new Bundle();
                    arguments.putInt(AppUtils.Prefs.getFileIndexKey(), fileIndex);
                    if (file instanceof RootFileItem)
                    {
                        arguments.putParcelable(EXTRA_FILE, (Parcelable) file);
                    }

                    // Choose a preview fragment by the file's category.
                    PreviewFragment fragment = null;
                    // Checks run in order and the first match wins: category 1 picks the image
                    // fragment before the EPUB type test, so EPUB gets its own fragment only when
                    // its category is not 1; categories 0 and 8 share the text fragment, 16 gives
                    // zip, 2 audio, 4 video, and any other leaves fragment null.
                    if (file.getType().category == 1)
                    {
                        fragment = new ImagePreviewFragment();
                    }
                    else if (Intrinsics.areEqual(file.getType(), FileType.EPUB))
                    {
                        fragment = new EpubPreviewFragment();
                    }
                    else if (file.getType().category == 0 || file.getType().category == 8)
                    {
                        fragment = new TextPreviewFragment();
                    }
                    else if (file.getType().category == 16)
                    {
                        fragment = new ZipPreviewFragment();
                    }
                    else if (file.getType().category == 2)
                    {
                        fragment = new AudioPreviewFragment();
                    }
                    else if (file.getType().category == 4)
                    {
                        fragment = new VideoPreviewFragment();
                    }

                    if (fragment != null)
                    {
                        fragment.setArguments(arguments);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.previewFrame, fragment);
                        transaction.commit();
                        // Rebuilds the options menu so onCreateOptionsMenu wires the share intent
                        // for currentFile.
                        supportInvalidateOptionsMenu();
                    }
                    else
                    {
                        // Types with no matching fragment show the no-preview text instead.
                        getNoPreviewText().setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    getNoPreviewText().setVisibility(View.VISIBLE);
                }
            }

            // Requested after either preview outcome; onAdLoaded shows the ad only if the settings
            // allow it, but marks the interstitial as shown in both cases.
            getAdManager().loadInterstitial(this, new AdListener()
            {
                @Override
                public void onAdFailed() {}
                @Override
                public void onAdClosed() {}

                @Override
                public void onAdLoaded()
                {
                    if (Settings.INSTANCE.isInterstitialAllowed())
                    {
                        PreviewActivity.this.getAdManager().showInterstitial(PreviewActivity.this, null);
                    }

                    Settings.INSTANCE.setInterstitialShown(true);
                }
            });
        }
    }

    /**
     * Writes the same keys onCreate reads, so a recreated activity reopens the same file, volume
     * and shred setting.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // getVolume throws here if no volume was ever set.
            outState.putParcelable(ScanActivity.Companion.getExtraVolume(), getVolume());
            outState.putBoolean(ScanActivity.Companion.getExtraShredAllowed(), shredAllowed);
        }

        if (outState != null)
        {
            String fileIndexKey = AppUtils.Prefs.getFileIndexKey();
            DeletedFile file = currentFile;
            // -1 is saved when no file is shown, and onCreate turns it back into the no-preview
            // text.
            int fileIndex = -1;
            if (file != null)
            {
                fileIndex = file.getIndex();
            }

            outState.putInt(fileIndexKey, fileIndex);
            // Same rule as createIntent: a RootFileItem travels as a parcel, since its index may
            // name another file in Prefs (image-scan finds are numbered in their own list).
            if (file instanceof RootFileItem)
            {
                outState.putParcelable(EXTRA_FILE, (Parcelable) file);
            }
        }
    }

    /**
     * Inflates the menu, shows the shred item only when the launcher allowed it, and wires the
     * share provider with an ACTION_SEND intent for currentFile.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.preview_activity, menu);
        if (menu != null)
        {
            MenuItem shredItem = menu.findItem(R.id.menu_item_shred);
            if (shredItem != null)
            {
                shredItem.setVisible(shredAllowed);
            }
        }

        if (menu != null)
        {
            MenuItem shareItem = menu.findItem(R.id.menu_item_share_data);
            if (shareItem != null)
            {
                DeletedFile file = currentFile;
                if (file != null)
                {
                    // The file is shared through a content URI from FileObjectContentProvider;
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that URI without
                    // holding its own permission.
                    Uri uri = FileObjectContentProvider.Companion.getUri(file);
                    ActionProvider actionProvider = MenuItemCompat.getActionProvider(shareItem);
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    // Only a ShareActionProvider receives the intent; with any other provider, or
                    // with a null currentFile, the share item gets no intent.
                    if (actionProvider instanceof ShareActionProvider)
                    {
                        ((ShareActionProvider) actionProvider).setShareHistoryFileName("share_history.xml");
                        ((ShareActionProvider) actionProvider).setShareIntent(shareIntent.setType(file.getMimeType()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("android.intent.extra.STREAM", uri));
                    }
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Decides which share item is visible; onPrepareOptionsMenu runs again after each invalidate,
     * so these rules are reapplied whenever the menu is rebuilt.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // A RootFileItem hides both share items; any other file shows exactly one of share_data
        // and share_fake.
        if (!(currentFile instanceof RootFileItem))
        {
            DeletedFile file = currentFile;
            FileType type;
            Integer category;
            if (file != null && (type = file.getType()) != null)
            {
                category = type.category;
            }
            else
            {
                category = null;
            }

            // Shareable when the category is 1 or full sharing is allowed; a null currentFile
            // gives a null category, so only the setting decides. Example: category 2 with full
            // sharing off shows share_fake, which opens the purchase prompt.
            boolean shareable = Intrinsics.areEqual(category, Integer.valueOf(1)) || Settings.INSTANCE.isFullShareAllowed();

            if (menu != null)
            {
                MenuItem shareDataItem = menu.findItem(R.id.menu_item_share_data);
                if (shareDataItem != null)
                {
                    shareDataItem.setVisible(shareable);
                }
            }

            if (menu != null)
            {
                MenuItem shareFakeItem = menu.findItem(R.id.menu_item_share_fake);
                if (shareFakeItem != null)
                {
                    shareFakeItem.setVisible(!shareable);
                }
            }
        }
        else
        {
            if (menu != null)
            {
                MenuItem shareDataItem = menu.findItem(R.id.menu_item_share_data);
                if (shareDataItem != null)
                {
                    shareDataItem.setVisible(false);
                }
            }

            if (menu != null)
            {
                MenuItem shareFakeItem = menu.findItem(R.id.menu_item_share_fake);
                if (shareFakeItem != null)
                {
                    shareFakeItem.setVisible(false);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each handled item returns true; any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A null item gives a null id, which matches none of the menu ids and reaches the
        // superclass.
        Integer itemId = item != null ? item.getItemId() : null;
        if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_save)))
        {
            saveFile();
        }
        else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_share_fake)))
        {
            // share_fake only shows the purchase prompt, with no action to run afterwards.
            PurchaseHost.DefaultImpls.requirePurchase$default(this, false, 0, 0, 0, 0, null, 63, null);
        }
        else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_upload_gdrive)))
        {
            uploadToGdrive();
        }
        else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_upload_dropbox)))
        {
            uploadToDropbox();
        }
        else
        {
            if (!Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_shred)))
            {
                return super.onOptionsItemSelected(item);
            }

            shred();
        }

        return true;
    }

    /**
     * Asks for confirmation and shreds currentFile; once the helper reports completion, the screen
     * closes with RESULT_OK.
     */
    private final void shred()
    {
        // Skipped while a close is pending. A null currentFile reaches Intrinsics.throwNpe() before
        // any shredding call.
        if (!isPendingClose())
        {
            DeletedFile file = currentFile;
            if (file == null) {
                Intrinsics.throwNpe();
            }

            // Passed as the complete action; invoke runs only when the shred helper calls it.
            final class ShredDone extends Lambda implements Function0
            {
                @Override
                public Object invoke()
                {
                    finishWithResult();
                    return Unit.INSTANCE;
                }

                public final void finishWithResult()
                {
                    // The caller learns that the file was shredded before this screen closes.
                    setResult(RESULT_OK);
                    finish();
                }

                ShredDone()
                {
                    super(0);
                }
            }

            this.confirmAndShred(CollectionsKt.listOf(file), new ShredDone());
        }
    }

    /**
     * Runs uploadFiles on currentFile after the purchase check, with imageOnly true when the
     * file's category is 1. The file is captured now, so a later change to currentFile does not
     * alter what is uploaded.
     */
    public final void uploadToGdrive()
    {
        final DeletedFile file = currentFile;
        if (file != null)
        {
            final class UploadGdriveAction extends Lambda implements Function0
            {
                @Override
                public Object invoke()
                {
                    upload();
                    return Unit.INSTANCE;
                }

                public final void upload()
                {
                    PreviewActivity.this.uploadFiles(ArraysKt.asList(new DeletedFile[]{file}));
                }

                UploadGdriveAction()
                {
                    super(0);
                }
            }

            PurchaseHost.DefaultImpls.requirePurchase$default(this, file.getType().category == 1, 0, 0, 0, 0, new UploadGdriveAction(), 30, null);
        }
    }

    /**
     * Same purchase gate as uploadToGdrive, but the action passes the captured file to
     * restoreLocalFiles.
     */
    public final void uploadToDropbox()
    {
        final DeletedFile file = currentFile;
        if (file != null)
        {
            final class UploadDropboxAction extends Lambda implements Function0
            {
                @Override
                public Object invoke()
                {
                    upload();
                    return Unit.INSTANCE;
                }

                public final void upload()
                {
                    PreviewActivity.this.restoreLocalFiles(ArraysKt.asList(new DeletedFile[]{file}));
                }

                UploadDropboxAction()
                {
                    super(0);
                }
            }

            PurchaseHost.DefaultImpls.requirePurchase$default(this, file.getType().category == 1, 0, 0, 0, 0, new UploadDropboxAction(), 30, null);
        }
    }

    /**
     * The action bar's up arrow behaves like back, so it obeys the same wizard checks.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    /**
     * Saving is a chain of callbacks: the purchase check runs SaveAction, which asks restore for a
     * target folder and passes it to RestoreTarget, which starts RestoreTask on TaskRunner. The
     * category is read now, but currentFile is read again at each later step.
     */
    public final void saveFile()
    {
        DeletedFile current = currentFile;
        FileType type;
        Integer category;
        if (current != null && (type = current.getType()) != null)
        {
            category = type.category;
        }
        else
        {
            category = null;
        }

        // Restores the file into the chosen folder on a background thread.
        final class RestoreTask extends Lambda implements Function0
        {
            /**
             * The file and folder are fixed when RestoreTask is built, so the background work no
             * longer depends on currentFile.
             */
            private final DeletedFile restoredFile;
            private final String targetPath;

            @Override
            public Object invoke()
            {
                restore();
                return Unit.INSTANCE;
            }

            /**
             * Runs on the TaskRunner thread, so UI work is posted: the result message through
             * showRestoreResult and the progress view removal through runOnUiThread.
             */
            public final void restore()
            {
                File dir = new File(AppUtils.Prefs.getInstance().resolvePath(targetPath));
                // Creates the folder and any missing parents; an existing folder is left as it is.
                dir.mkdirs();
                // The target keeps the recovered name inside the chosen folder; for example,
                // folder /sdcard/Restored with name a.jpg gives /sdcard/Restored/a.jpg.
                File target = new File(dir, restoredFile.getFileName());
                // The boolean from restoreFileWithDefaults picks the success or error message; the
                // scanning flag and the restore progress holder passed in are the activity's
                // shared ones.
                PreviewActivity.this.showRestoreResult(AppUtils.restoreFileWithDefaults(AppUtils.Prefs.getInstance(), restoredFile, target, PreviewActivity.this.getScanningFlag(), PreviewActivity.this.getRestoreProgress(), false, 16, null), dir);
                Context context = PreviewActivity.this;
                String[] paths = new String[1];
                String absolutePath = target.getAbsolutePath();
                // A null path becomes an empty string so the array passed to scanFile holds no
                // null.
                if (absolutePath == null)
                    absolutePath = "";

                paths[0] = absolutePath;
                // Asks the media scanner to index the new file so media apps can see it; the scan
                // is requested whatever the restore result was.
                MediaScannerConnection.scanFile(context, paths, null, MediaScanCallback.INSTANCE);
                PreviewActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        PreviewActivity.this.getProgress().removeView(PreviewActivity.this.getRestoreProgress().getView());
                    }
                });
                // Cleared at the end of the task; RestoreTarget set it before the task started.
                PreviewActivity.this.restoring = false;
            }

            RestoreTask(DeletedFile restoredFile, String targetPath)
            {
                super(0);
                this.restoredFile = restoredFile;
                this.targetPath = targetPath;
            }
        }

        // Receives the folder path chosen in the restore dialog; if currentFile is null at that
        // moment, the request is dropped without showing any progress.
        final class RestoreTarget extends Lambda implements Function1
        {
            @Override
            public Object invoke(Object value)
            {
                invoke((String) value);
                return Unit.INSTANCE;
            }

            public final void invoke(String it)
            {
                Intrinsics.checkParameterIsNotNull(it, "it");
                DeletedFile file = PreviewActivity.this.currentFile;
                if (file != null)
                {
                    PreviewActivity.this.restoring = true;
                    // The progress view is added on the calling thread before the task starts, and
                    // removed on the UI thread when the task ends.
                    PreviewActivity.this.getProgress().addView(PreviewActivity.this.getRestoreProgress().getView());
                    TaskRunner.Companion.getInstance().execute(new RestoreTask(file, it));
                }
            }

            RestoreTarget()
            {
                super(1);
            }
        }

        final class SaveAction extends Lambda implements Function0
        {
            @Override
            public Object invoke()
            {
                save();
                return Unit.INSTANCE;
            }

            public final void save()
            {
                // Passes currentFile as it is now, together with the activity's volume; restore
                // hands the chosen path to RestoreTarget.
                PreviewActivity.this.restore(PreviewActivity.this.currentFile, PreviewActivity.this.getVolume(), new RestoreTarget());
            }

            SaveAction()
            {
                super(0);
            }
        }

        // imageOnly is true only when the category is 1; a null currentFile gives a null category
        // and therefore false.
        PurchaseHost.DefaultImpls.requirePurchase$default(this, Intrinsics.areEqual(category, Integer.valueOf(1)), 0, 0, 0, 0, new SaveAction(), 30, null);
    }

    /**
     * Called from the background restore; the message is built on the UI thread and offers an
     * action that opens the target folder in FSListActivity.
     */
    public final void showRestoreResult(final boolean success, File dir) {
        Intrinsics.checkParameterIsNotNull(dir, "dir");
        final String path = dir.getAbsolutePath();
        if (path == null)
            Intrinsics.throwNpe();

        runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                final class OpenFolderAction extends Lambda implements Function0
                {
                    @Override
                    public Object invoke()
                    {
                        openFolder();
                        return Unit.INSTANCE;
                    }

                    public final void openFolder()
                    {
                        PreviewActivity.this.startActivity(FSListActivity.Companion.createIntent(path));
                    }

                    OpenFolderAction()
                    {
                        super(0);
                    }
                }

                MessageMaker.Companion.make(PreviewActivity.this, success ? R.string.toast_text_restore_success : R.string.toast_text_restore_error, 1, new OpenFolderAction()).show();
            }
        });
    }

    /**
     * Back goes through only when the restore wizard reports stopped and no shred is running;
     * otherwise the press is ignored.
     */
    @Override
    public void onBackPressed()
    {
        backEnabled = false;
        if (checkWizardState() && canNavigate())
        {
            super.onBackPressed();
        }
    }

    /**
     * After the base class handles the event, the ads re-enable event rebuilds the options menu so
     * the share visibility rules run again.
     */
    @Override
    public void onEvent(String event, Object[] args) throws RemoteException {
        Intrinsics.checkParameterIsNotNull(event, "event");
        super.onEvent(event, args);
        if (Intrinsics.areEqual(event, "ADS_RE_ENABLE_EVENT"))
        {
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * True when the restore helper reports it is stopped; combined with canNavigate to gate back
     * navigation.
     */
    public boolean checkWizardState()
    {
        return RestoreWizard.RestoreWizardActions.isStopped(this);
    }

    /**
     * Blocks navigation while the shred helper reports that shredding is running.
     */
    public boolean canNavigate()
    {
        return !ShredWizard.ShredWizardHelper.isRunning(this);
    }

    /**
     * The interface overload that takes a Context goes to the restore helper; saveFile uses the
     * two-argument overload above instead.
     */
    @Override
    public void showRestoreResult(Context context, boolean success, File dir) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dir, "dir");
        RestoreWizard.RestoreWizardActions.showRestoreResult(this, context, success, dir);
    }

    /**
     * These host methods check their non-null arguments and forward to the interface helpers with
     * this activity as host, so the helpers work on its flags, volume and progress holders.
     */
    @Override
    public void processLocalFiles(ScanActivity.ScanQueue<DeletedFile> files, String path, Function1<? super DeletedFile, Unit> start, Function1<? super Boolean, Unit> end) {
        Intrinsics.checkParameterIsNotNull(files, "files");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(start, "start");
        Intrinsics.checkParameterIsNotNull(end, "end");
        RestoreWizard.RestoreWizardActions.processLocalFiles(this, files, path, start, end);
    }

    @Override
    public void processFiles(ScanActivity.ScanQueue<DeletedFile> files, String folderId, Function1<? super DeletedFile, Unit> start, Function1<? super Boolean, Unit> end) {
        Intrinsics.checkParameterIsNotNull(files, "files");
        Intrinsics.checkParameterIsNotNull(folderId, "folderId");
        Intrinsics.checkParameterIsNotNull(start, "start");
        Intrinsics.checkParameterIsNotNull(end, "end");
        RestoreWizard.RestoreWizardActions.processFiles(this, files, folderId, start, end);
    }

    @Override
    public void uploadFiles(List<? extends DeletedFile> files) {
        RestoreWizard.RestoreWizardActions.uploadFiles(this, files);
    }

    @Override
    public void uploadToDrive(List<? extends DeletedFile> files, String path, ProgressHolder progressHolder) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(progressHolder, "progressHolder");
        RestoreWizard.RestoreWizardActions.uploadFilesToDrive(this, files, path, progressHolder);
    }

    @Override
    public void uploadToFolder(List<? extends DeletedFile> files, String folder, String path, ProgressHolder progressHolder) {
        Intrinsics.checkParameterIsNotNull(folder, "folder");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(progressHolder, "progressHolder");
        RestoreWizard.RestoreWizardActions.uploadFilesToFolder(this, files, folder, path, progressHolder);
    }

    public void restoreLocalFiles(List<? extends DeletedFile> files)
    {
        RestoreWizard.RestoreWizardActions.restoreLocalFiles(this, files);
    }

    @Override
    public void restoreWithPath(DeletedFile file, StorageVolume storageVolume, String defaultPath, Function1<? super String, Unit> restore) {
        Intrinsics.checkParameterIsNotNull(defaultPath, "defaultPath");
        Intrinsics.checkParameterIsNotNull(restore, "restore");
        RestorableHost.RestoreActions.restoreWithPath(this, file, storageVolume, defaultPath, restore);
    }

    public void restore(DeletedFile file, StorageVolume storageVolume, Function1<? super String, Unit> restore) {
        Intrinsics.checkParameterIsNotNull(restore, "restore");
        RestorableHost.RestoreActions.restore(this, file, storageVolume, restore);
    }

    @Override
    public void shredFiles(Collection<? extends DeletedFile> files, Function0<Unit> complete) {
        Intrinsics.checkParameterIsNotNull(complete, "complete");
        ShredWizard.ShredWizardHelper.shredFiles(this, files, complete);
    }

    /**
     * Used by shred; the helper decides when the complete action runs.
     */
    public void confirmAndShred(Collection<? extends DeletedFile> files, Function0<Unit> complete) {
        Intrinsics.checkParameterIsNotNull(complete, "complete");
        ShredWizard.ShredWizardHelper.confirmAndShred(this, files, complete);
    }

    /**
     * The menu handlers in this class reach this method through
     * PurchaseHost.DefaultImpls.requirePurchase$default.
     */
    @Override
    public void requirePurchase(boolean imageOnly, int titleRes, int messageRes, int positiveRes, int negativeRes, Function0<Unit> onPurchased) {
        Intrinsics.checkParameterIsNotNull(onPurchased, "onPurchased");
        PurchaseHost.DefaultImpls.requirePurchase(this, imageOnly, titleRes, messageRes, positiveRes, negativeRes, onPurchased);
    }

    /**
     * Builds intents whose extras match the keys onCreate reads.
     */
    public static final class PreviewIntentFactory
    {
        /**
         * Entry point for callers that omit arguments: a non-null handler throws
         * UnsupportedOperationException, and bit 4 of mask replaces shredAllowed with false.
         * Example: mask 4 with shredAllowed true yields false, while mask 0 keeps true.
         */
        public static Intent createIntentWithDefaults(PreviewIntentFactory factory, DeletedFile file, StorageVolume storeVolume, boolean shredAllowed, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: intent");
            } else {
                return factory.createIntent(file, storeVolume, (mask & 4) != 0 ? false : shredAllowed);
            }
        }

        /**
         * Puts the file index, the volume and the shred flag; a RootFileItem is also parcelled
         * under EXTRA_FILE, which onCreate prefers over the index lookup.
         */
        public final Intent createIntent(DeletedFile file, StorageVolume storeVolume, boolean shredAllowed)
        {
            Intrinsics.checkParameterIsNotNull(file, "file");
            Intent intent = Intents.create(PreviewActivity.class, null, 1, null).putExtra(AppUtils.Prefs.getFileIndexKey(), file.getIndex()).putExtra(ScanActivity.Companion.getExtraVolume(), storeVolume).putExtra(ScanActivity.Companion.getExtraShredAllowed(), shredAllowed);
            if (file instanceof RootFileItem)
            {
                intent.putExtra(PreviewActivity.EXTRA_FILE, (Parcelable) file);
            }

            Intrinsics.checkExpressionValueIsNotNull(intent, "PreviewActivity::class.j\u2026          }\n            }");
            return intent;
        }

        /**
         * Private, so Companion stays the only instance.
         */
        private PreviewIntentFactory()
        {
        }
    }
}
