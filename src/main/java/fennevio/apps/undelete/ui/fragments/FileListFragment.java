/*
 * Shows one page of recovered files in a RecyclerView, with ad rows mixed in by the adapter, and
 * lets the user select files and then save, upload or shred them. onViewCreated picks the page by
 * its index from the arguments or saved state. It builds ItemsAdapter over that page's SortedList
 * and subscribes to the page's ObservableList, so changes reach the adapter through mapPosition;
 * onDestroyView unsubscribes. Selection changes start, retitle and finish a contextual action
 * mode, and its menu calls the bulk actions. Each bulk action snapshots the selection on a
 * background thread; save and upload pass requirePurchase on the main thread, while shred keeps
 * the scroll position across the operation.
 */
package fennevio.apps.undelete.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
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
import com.startapp.android.publish.nativead.StartAppNativeAd;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.PreviewActivity;
import fennevio.apps.undelete.ui.ScanActivity;
import fennevio.apps.undelete.ui.base.SelectableAdsAdapter;
import fennevio.apps.undelete.ui.base.BaseViewHolder;
import fennevio.apps.undelete.ui.base.PurchaseHost;
import fennevio.apps.undelete.ui.base.SelectionHelper;
import fennevio.apps.undelete.ui.base.ThumbnailView;
import fennevio.apps.undelete.ui.fragments.base.NativeAdsController;
import fennevio.apps.undelete.ui.fragments.base.AdapterAdsController;
import fennevio.apps.undelete.ui.widgets.DividerDecoration;
import fennevio.apps.undelete.util.AppUtils;
import fennevio.apps.undelete.util.FormatUtils;

import java.util.Formatter;
import java.util.HashSet;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import tiny.lib.kt.android.Logger;
import tiny.lib.kt.android.Views;
import tiny.lib.kt.android.ui.TaskRunner;
import tiny.lib.kt.android.ui.dialogs.AlertBuilder;
import tiny.lib.misc.MainThread;
import tiny.lib.misc.annotations.ContentLayout;
import tiny.lib.misc.app.ExKtFragment;
import tiny.lib.misc.app.ViewBindings;

@ContentLayout(value = "R.layout.file_list_fragment")
public final class FileListFragment extends ExKtFragment implements PurchaseHost {

    /**
     * Metadata handed to each delegate's getValue or setValue call. The index must match the
     * property: 0 itemsView, 1 fastScroller, 2 adapter, 3 layoutManager, 4 anController, 5
     * startappNativeAds.
     */
    private static final KProperty[] propertyDelegates = new KProperty[]{
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileListFragment.class), "itemsView", "getItemsView()Landroid/support/v7/widget/RecyclerView;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileListFragment.class), "fastScroller", "getFastScroller()Lcom/futuremind/recyclerviewfastscroll/FastScroller;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileListFragment.class), "adapter", "getAdapter()Lfahrbot/apps/undelete/ui/fragments/FileListFragment$ItemsAdapter;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileListFragment.class), "layoutManager", "getLayoutManager()Landroid/support/v7/widget/LinearLayoutManager;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileListFragment.class), "anController", "getAnController()Lfahrbot/apps/undelete/ui/fragments/base/NativeAdsController;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileListFragment.class), "startappNativeAds", "getStartappNativeAds()Lcom/startapp/android/publish/nativead/StartAppNativeAd;"))};

    /**
     * Returns the RecyclerView held by itemsViewDelegate, read with metadata entry 0.
     */
    protected final RecyclerView getItemsView() {
        return (RecyclerView) itemsViewDelegate.getValue(this, propertyDelegates[0]);
    }

    private final ReadOnlyProperty itemsViewDelegate = ViewBindings.bindView$default(this, null, 1, null);


    /**
     * Returns the FastScroller held by fastScrollerDelegate, read with metadata entry 1;
     * onViewCreated attaches it to the RecyclerView.
     */
    protected final FastScroller getFastScroller() {
        return (FastScroller) fastScrollerDelegate.getValue(this, propertyDelegates[1]);
    }

    private final ReadOnlyProperty fastScrollerDelegate = ViewBindings.bindView$default(this, null, 1, null);


    /**
     * Not-null delegate: reading the adapter before onViewCreated sets it throws
     * IllegalStateException. Click handlers, action-mode callbacks and the lazy ads controller all
     * depend on it being set first.
     */
    private final ReadWriteProperty adapterDelegate = Delegates.INSTANCE.notNull();


    /**
     * Same rule for the layout manager; the scroll-restoring helpers in this package reach it
     * through layoutManagerOf.
     */
    private final ReadWriteProperty layoutManagerDelegate = Delegates.INSTANCE.notNull();


    /**
     * Bundle key for the page index. onViewCreated reads it from the arguments or the saved state,
     * and Companion.getCategoryKey exposes it.
     */
    private static String categoryKey = "category";

    /**
     * Row holder for one file. It also serves as the click listener for both the whole row and its
     * thumbnail, and that listener is set again on every bind.
     */
    public final class FileViewHolder extends BaseViewHolder implements View.OnClickListener {

        private final ThumbnailView thumbnail;
        private final ImageView icon;
        private final TextView nameView;
        private final TextView sizeView;
        private final TextView advancedView;
        private final TextView debugView;

        public FileViewHolder(View view) {
            super(view, false);

            thumbnail = (ThumbnailView) Views.find(view, R.id.imagePanel);
            icon = (ImageView) Views.find(view, R.id.image);
            nameView = (TextView) Views.find(view, R.id.name);
            sizeView = (TextView) Views.find(view, R.id.size);
            advancedView = (TextView) Views.find(view, R.id.advanced);
            debugView = (TextView) Views.find(view, R.id.debugInfo);
        }

        @Override
        public void onClick(View view) {
            try {
                // The id is boxed, so a null view yields a null id that matches neither branch and
                // the click does nothing.
                Integer id = view != null ? view.getId() : null;

                if (Intrinsics.areEqual(id, Integer.valueOf(R.id.mainItemView))) {
                    // The adapter position goes through mapPosition before it indexes the sorted
                    // list.
                    getAdapter().toggleSelection(getAdapter().getItems().get(getAdapter().mapPosition(getAdapterPosition())));
                }
                else if (Intrinsics.areEqual(id, Integer.valueOf(R.id.imagePanel))) {
                    // Remember the first visible row so onActivityResult can scroll back to it
                    // when the preview returns RESULT_OK.
                    scrollPosition = getLayoutManager().findFirstVisibleItemPosition();
                    // The preview gets the clicked file plus this fragment's volume and
                    // shredAllowed, and its result comes back under PREVIEW_REQUEST_CODE.
                    startActivityForResult(
                            PreviewActivity.Companion.createIntent(getAdapter().getItems().get(getAdapter().mapPosition(getAdapterPosition())),
                                    FileListFragment.this.volume,
                                    FileListFragment.this.shredAllowed),
                            PREVIEW_REQUEST_CODE);
                }

            }
            catch (Exception e) {
                // Any exception while handling the click is logged and the click is dropped
                // instead of propagating.
                Logger.error(this, "Error", e);
            }
        }

        public final ThumbnailView getThumbnail() {
            return thumbnail;
        }

        public final ImageView getIcon() {
            return icon;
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

        public final TextView getDebugView() {
            return debugView;
        }
    }

    /**
     * Adapter over one page's SortedList. getDataCount and getDataItemId describe only the file
     * rows; ad rows, whose frequency onViewCreated sets to 10, are created and bound separately
     * through the ads controller.
     */
    public final class ItemsAdapter extends SelectableAdsAdapter<DeletedFile, BaseViewHolder> {

        private final KProperty[] propertyDelegates = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ItemsAdapter.class), "picasso", "getPicasso()Lcom/squareup/picasso/Picasso;"))};

        private final SortedList<DeletedFile> items;

        public final SortedList<DeletedFile> getItems() {
            return items;
        }

        /**
         * thumbColor tints the per-type placeholder icons. In SRC_ATOP mode the color is painted
         * only over the icon's opaque pixels, so the icon keeps its shape.
         */
        private final int thumbColor;
        private final PorterDuffColorFilter thumbColorFilter;

        /**
         * Picasso is looked up through PicassoFactory on the first getPicasso call, which happens
         * at the first bound file row, not when the adapter is built.
         */
        private final Lazy picassoLazy;

        public final Picasso getPicasso() {
            return (Picasso) this.picassoLazy.getValue();
        }

        public ItemsAdapter(SortedList<DeletedFile> items) {
            super();

            this.items = items;

            // The constructor reads resources, strings and the inflater from the fragment's
            // context, so the adapter can only be built while the fragment is attached.
            Resources resources = FileListFragment.this.getContext().getResources();
            thumbColor = resources.getColor(R.color.thumbnails_color);
            thumbColorFilter = new PorterDuffColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);

            picassoLazy = LazyKt.lazy(PicassoFactory.INSTANCE);

            sizeBuilder = new StringBuilder(100);
            inflater = LayoutInflater.from(FileListFragment.this.getContext());
            sizeFormatter = new Formatter(sizeBuilder);
            sizeTextBuilder = new StringBuilder(50);
            sizePrefix = FileListFragment.this.getContext().getString(R.string.fileSizePrefix);

            // Stable ids come from getDataItemId, which returns DeletedFile.getId, so ids must be
            // unique per file for RecyclerView's change tracking to stay correct.
            setHasStableIds(true);

            // keeps the action mode in sync with the current selection
            setOnSelectionChanged(new Function1<DeletedFile, Unit>() {
                @Override
                public Unit invoke(DeletedFile deletedFile) {
                    // When the selection becomes empty, the action mode is finished. Finishing it
                    // runs onDestroyActionMode, which also nulls actionMode and clears the
                    // selection.
                    if (getSelectedItems().size() == 0) {
                        ActionMode mode = actionMode;
                        if (mode != null) {
                            mode.finish();
                        }
                        actionMode = null;
                    }
                    else if (actionMode == null) {
                        // On the first selection the mode is started. If the host is not an
                        // AppCompatActivity, actionMode stays null and the next selection change
                        // tries again.
                        FragmentActivity activity = getActivity();
                        AppCompatActivity compatActivity = activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
                        actionMode = compatActivity != null ? compatActivity.startSupportActionMode(actionModeCallback) : null;
                    }

                    // The title is refreshed on every change; for example, selecting a third file
                    // sets it to the cab_selected text formatted with 3.
                    ActionMode mode = actionMode;
                    if (mode != null) {
                        mode.setTitle(FileListFragment.this.getString(R.string.cab_selected, getSelectedItems().size()));
                    }
                    return Unit.INSTANCE;
                }
            });
        }

        @Override
        public int getDataCount() {
            // Counts file rows only; ad rows are not included here.
            return items.size();
        }

        @Override
        public long getDataItemId(int pos) {
            // pos indexes items directly, so the caller must pass a data index rather than an
            // adapter position that includes ad rows.
            return items.get(pos).getId();
        }

        /**
         * These are reused across binds instead of being allocated per row; sizeFormatter writes
         * into sizeBuilder.
         */
        private final StringBuilder sizeBuilder;
        private final Formatter sizeFormatter;

        private final LayoutInflater inflater;

        private final StringBuilder sizeTextBuilder;
        private final String sizePrefix;

        @Override
        public void onBindItemViewHolder(BaseViewHolder holder, int position) {
            // Ad holders are bound in onBindAdViewHolder, so only FileViewHolder rows are filled
            // here.
            if (holder instanceof FileViewHolder) {
                DeletedFile item = items.get(position);
                // Listeners are set on each bind because holders are recycled; the holder's
                // onClick tells the row and the thumbnail apart by view id.
                holder.itemView.setOnClickListener((View.OnClickListener) holder);
                ((FileViewHolder) holder).getThumbnail().setOnClickListener((View.OnClickListener) holder);

                ((FileViewHolder) holder).getNameView().setText(item.getName());
                ((FileViewHolder) holder).getThumbnail().setItem(item);
                ((FileViewHolder) holder).getThumbnail().setVolume(volume);

                View view = holder.itemView;
                // The checked state is shown only when the row view implements Checkable;
                // otherwise the selection has no visual mark here.
                Checkable checkable = view instanceof Checkable ? (Checkable) view : null;
                if (checkable != null) {
                    checkable.setChecked(isSelected(item));
                }

                // Clear the shared builders first, because the formatter appends and would
                // otherwise keep the previous row's text.
                sizeBuilder.setLength(0);
                sizeTextBuilder.setLength(0);
                ((FileViewHolder) holder).getSizeView().setText(sizePrefix + ' ' + FormatUtils.formatSize(FileListFragment.this.getContext(), sizeFormatter, item.getSize(), false));

                // first countable kind of the file, if any
                FileType.Property key = null;
                // Take the first property flagged advanced, in the key order of the properties
                // map. If there is none, the line is hidden so a recycled row shows no stale text.
                for (Object kind : item.getProperties().keySet()) {
                    if (((FileType.Property) kind).advanced) {
                        key = (FileType.Property) kind;
                        break;
                    }
                }
                ((FileViewHolder) holder).getAdvancedView().setVisibility(key != null ? View.VISIBLE : View.GONE);

                // The text is the property's title string, then a colon and a space, then its
                // value text.
                if (key != null) {
                    ((FileViewHolder) holder).getAdvancedView().setText(
                            FileListFragment.this.getContext().getString(item.getProperties().getTitleRes(key)) + ": " + item.getProperties().getValueText(key));
                }

                Resources resources = FileListFragment.this.getContext().getResources();
                Drawable resource;
                ColorizedDrawable placeholder;
                // The placeholder is the type's thumbnail drawable, mutated so the color filter
                // does not leak into other drawables that share the resource's state, then wrapped
                // in ColorizedDrawable. If the drawable is missing, the placeholder is null.
                if (resources != null && (resource = resources.getDrawable(item.getType().thumbResId)) != null) {
                    Drawable mutated = resource.mutate();
                    if (mutated != null) {
                        mutated.setColorFilter(thumbColorFilter);
                        placeholder = new ColorizedDrawable(mutated);
                    }
                    else {
                        placeholder = null;
                    }
                }
                else {
                    placeholder = null;
                }

                getPicasso().load("undeleter://indices/" + item.getIndex()).placeholder(placeholder).into(((FileViewHolder) holder).getIcon());
            }
        }

        @Override
        public void onBindAdViewHolder(BaseViewHolder holder, int position) {
            // Ad rows are delegated to the lazily built ads controller, which captures the adapter
            // when it is first created.
            getAnController().bindViewHolder(holder, position);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new FileViewHolder(LayoutInflater.from(FileListFragment.this.getContext()).inflate(R.layout.file_object_list_item, parent, false));
        }

        @Override
        public BaseViewHolder onCreateAdViewHolder(ViewGroup parent) {
            // Ad rows inflate their own layout and let the ads controller build the holder around
            // it.
            return getAnController().createViewHolder(LayoutInflater.from(FileListFragment.this.getContext()).inflate(R.layout.file_object_ad_view, parent, false));
        }
    }

    /**
     * Page index chosen in onViewCreated. onDestroyView uses it again to find the same
     * ObservableList, so it must not change while the view exists.
     */
    private int sourceIndex;
    /**
     * Without arguments, this keeps whatever value it already had.
     */
    private boolean shredAllowed;
    /**
     * Passed to thumbnails and previews; it is null when the fragment has no arguments.
     */
    private StorageVolume volume;
    /**
     * Forwards the page's changes to the adapter while the view lives; removed when it goes.
     */
    private AppUtils.ChangeListener pageListener;

    /**
     * Reads the adapter through its delegate with metadata entry 2.
     */
    private ItemsAdapter getAdapter() {
        return (ItemsAdapter) adapterDelegate.getValue(this, propertyDelegates[2]);
    }

    private void setAdapter(ItemsAdapter itemsAdapter) {
        adapterDelegate.setValue(this, propertyDelegates[2], itemsAdapter);
    }

    private LinearLayoutManager getLayoutManager() {
        return (LinearLayoutManager) layoutManagerDelegate.getValue(this, propertyDelegates[3]);
    }

    private void setLayoutManager(LinearLayoutManager linearLayoutManager) {
        layoutManagerDelegate.setValue(this, propertyDelegates[3], linearLayoutManager);
    }

    /**
     * Static access to the private layout manager for the scroll-restoring helpers in this
     * package.
     */
    public static final LinearLayoutManager layoutManagerOf(FileListFragment fragment) {
        return fragment.getLayoutManager();
    }

    /**
     * The ads controller is built on the first getAnController call using the current adapter, so
     * it must not be read before setAdapter runs in onViewCreated.
     */
    private final Lazy adsControllerLazy =
            LazyKt.lazy(new AdsControllerFactory());

    private final NativeAdsController getAnController() {
        return (NativeAdsController) this.adsControllerLazy.getValue();
    }

    private final Lazy startappAdsLazy =
            LazyKt.lazy(new StartAppAdsFactory());

    /**
     * Single-layer wrapper around the tinted placeholder; a null drawable produces an empty layer
     * list.
     */
    public static final class ColorizedDrawable extends LayerDrawable {

        public ColorizedDrawable(Drawable drawable) {
            super(drawable != null ? new Drawable[]{drawable} : new Drawable[0]);
        }
    }

    @Override
    public void requirePurchase(boolean free, int titleRes, int messageRes, int positiveRes, int negativeRes, Function0<Unit> onPurchased) {
        // Uses PurchaseHost's default dialog-and-callback behaviour unchanged.
        PurchaseHost.DefaultImpls.requirePurchase(this, free, titleRes, messageRes, positiveRes, negativeRes, onPurchased);
    }

    /**
     * First visible row, recorded when a preview is opened and restored in onActivityResult.
     */
    private int scrollPosition = 0;

    /**
     * Unlike save and upload, shredding skips the purchase check. ScrollRestoringCallback takes
     * care of the thread hops and of restoring the scroll position afterwards.
     */
    public final void shredSelected() {
        forEachSelectedFile(new ScrollRestoringCallback(this));
    }


    /**
     * Selection block for saveSelected. forEachSelectedFile runs it through runInBackground.
     */
    private final class SaveCallback extends Lambda implements Function1 {

        SaveCallback() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((List) o);
            return Unit.INSTANCE;
        }

        public final void invoke(final List<? extends DeletedFile> files) {
            // true only if every file is in category 1
            boolean allImages = true;

            // An empty list skips the loop, so allImages stays true.
            for (DeletedFile item : files) {
                if (item.getType().category != 1) {
                    allImages = false;
                    break;
                }
            }

            // requirePurchase is called directly when already on the main thread; otherwise the
            // same call is posted to the main thread.
            if (Intrinsics.areEqual(Thread.currentThread(), MainThread.getThread())) {
                // allImages becomes the free argument. Once the purchase callback fires, the
                // actual save runs on a background task.
                PurchaseHost.DefaultImpls.requirePurchase$default(FileListFragment.this, allImages, 0, 0, 0, 0, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        TaskRunner.Companion.getDefault().runInBackground(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                FragmentActivity activity = getActivity();
                                ScanActivity scanActivity = activity instanceof ScanActivity ? (ScanActivity) activity : null;
                                // If the fragment is detached or hosted by another activity, the
                                // save is dropped without any message.
                                if (scanActivity == null) {
                                    return null;
                                }
                                scanActivity.save(files);
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                }, 30, null);
            }
            else {
                // Copied into a final local so the posted runnable can capture it.
                final boolean imagesOnly = allImages;
                MainThread.post(new Runnable() {
                    @Override
                    public final void run() {
                        PurchaseHost.DefaultImpls.requirePurchase$default(FileListFragment.this, imagesOnly, 0, 0, 0, 0, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                TaskRunner.Companion.getDefault().runInBackground(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        FragmentActivity activity = getActivity();
                                        ScanActivity scanActivity = activity instanceof ScanActivity ? (ScanActivity) activity : null;
                                        if (scanActivity == null) {
                                            return null;
                                        }
                                        scanActivity.save(files);
                                        return Unit.INSTANCE;
                                    }
                                });
                                return Unit.INSTANCE;
                            }
                        }, 30, null);
                    }
                });
            }
        }
    }

    public final void saveSelected() {
        forEachSelectedFile(new SaveCallback());
    }

    /**
     * Same flow as SaveCallback: the same free flag and the same thread handling, ending in
     * ScanActivity.uploadToDropbox.
     */
    private final class UploadDropboxCallback extends Lambda implements Function1 {

        UploadDropboxCallback() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((List) o);
            return Unit.INSTANCE;
        }

        public final void invoke(final List<? extends DeletedFile> files) {
            // true only if every file is in category 1
            boolean allImages = true;

            for (DeletedFile item : files) {
                if (item.getType().category != 1) {
                    allImages = false;
                    break;
                }
            }

            // The main-thread check and the posting branch mirror SaveCallback exactly.
            if (Intrinsics.areEqual(Thread.currentThread(), MainThread.getThread())) {
                PurchaseHost.DefaultImpls.requirePurchase$default(FileListFragment.this, allImages, 0, 0, 0, 0, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        TaskRunner.Companion.getDefault().runInBackground(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                FragmentActivity activity = getActivity();
                                ScanActivity scanActivity = activity instanceof ScanActivity ? (ScanActivity) activity : null;
                                if (scanActivity == null) {
                                    return null;
                                }
                                scanActivity.uploadToDropbox(files);
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                }, 30, null);
            }
            else {
                final boolean imagesOnly = allImages;
                MainThread.post(new Runnable() {
                    @Override
                    public final void run() {
                        PurchaseHost.DefaultImpls.requirePurchase$default(FileListFragment.this, imagesOnly, 0, 0, 0, 0, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                TaskRunner.Companion.getDefault().runInBackground(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        FragmentActivity activity = getActivity();
                                        ScanActivity scanActivity = activity instanceof ScanActivity ? (ScanActivity) activity : null;
                                        if (scanActivity == null) {
                                            return null;
                                        }
                                        scanActivity.uploadToDropbox(files);
                                        return Unit.INSTANCE;
                                    }
                                });
                                return Unit.INSTANCE;
                            }
                        }, 30, null);
                    }
                });
            }
        }
    }

    public final void uploadToDropbox() {
        forEachSelectedFile(new UploadDropboxCallback());
    }


    /**
     * Same flow as SaveCallback, ending in ScanActivity.uploadToGdrive.
     */
    private final class UploadGdriveCallback extends Lambda implements Function1 {

        UploadGdriveCallback() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((List) o);
            return Unit.INSTANCE;
        }

        public final void invoke(final List<? extends DeletedFile> files) {
            // true only if every file is in category 1
            boolean allImages = true;

            for (DeletedFile item : files) {
                if (item.getType().category != 1) {
                    allImages = false;
                    break;
                }
            }

            // The main-thread check and the posting branch mirror SaveCallback exactly.
            if (Intrinsics.areEqual(Thread.currentThread(), MainThread.getThread())) {
                PurchaseHost.DefaultImpls.requirePurchase$default(FileListFragment.this, allImages, 0, 0, 0, 0, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        TaskRunner.Companion.getDefault().runInBackground(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                FragmentActivity activity = getActivity();
                                ScanActivity scanActivity = activity instanceof ScanActivity ? (ScanActivity) activity : null;
                                if (scanActivity == null) {
                                    return null;
                                }
                                scanActivity.uploadToGdrive(files);
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                }, 30, null);
            }
            else {
                final boolean imagesOnly = allImages;
                MainThread.post(new Runnable() {
                    @Override
                    public final void run() {
                        PurchaseHost.DefaultImpls.requirePurchase$default(FileListFragment.this, imagesOnly, 0, 0, 0, 0, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                TaskRunner.Companion.getDefault().runInBackground(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        FragmentActivity activity = getActivity();
                                        ScanActivity scanActivity = activity instanceof ScanActivity ? (ScanActivity) activity : null;
                                        if (scanActivity == null) {
                                            return null;
                                        }
                                        scanActivity.uploadToGdrive(files);
                                        return Unit.INSTANCE;
                                    }
                                });
                                return Unit.INSTANCE;
                            }
                        }, 30, null);
                    }
                });
            }
        }
    }

    public final void uploadToGdrive() {
        forEachSelectedFile(new UploadGdriveCallback());
    }


    /**
     * Runs block on a background thread with a snapshot of the selection, taken on the caller's
     * (UI) thread that owns the selection.
     */
    public final void forEachSelectedFile(final Function1<? super List<? extends DeletedFile>, Unit> block) {
        // toList copies the selection, so later changes, such as clearing it when the action mode
        // ends, do not alter the list that block receives.
        final List<? extends DeletedFile> files = CollectionsKt.toList(getAdapter().getSelectedItems());
        Function0<Unit> callback = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                block.invoke(files);
                return Unit.INSTANCE;
            }
        };

        TaskRunner.Companion.getDefault().runInBackground(callback);
    }

    /**
     * Current contextual action mode; null while nothing is selected or when the host cannot start
     * one.
     */
    private ActionMode actionMode;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Without an activity the menu stays empty, but returning true still lets the mode be
            // created.
            FragmentActivity activity = getActivity();

            if (activity != null) {
                MenuInflater menuInflater = activity.getMenuInflater();
                if (menuInflater != null)
                    menuInflater.inflate(R.menu.files_list_action_mode, menu);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (mode != null)
                mode.setTitle(getString(R.string.cab_selected, getAdapter().getSelectedItems().size()));

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            // The id is boxed, so a null item matches no branch. Every click, handled or not,
            // reports true.
            Integer itemId = menuItem != null ? menuItem.getItemId() : null;

            if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_save))) {
                saveSelected();
            }
            else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_upload_gdrive))) {
                uploadToGdrive();
            }
            else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_upload_dropbox))) {
                uploadToDropbox();
            }
            else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_select_all))) {
                // This menu item opens a dialog that offers "all" or "same type" instead of
                // selecting directly.
                showSelectDialog();
            }
            else if (Intrinsics.areEqual(itemId, Integer.valueOf(R.id.menu_item_shred))) {
                shredSelected();
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The mode can end by the user's action or by finish when the selection empties;
            // either way the selection is cleared.
            FileListFragment.this.actionMode = null;
            getAdapter().clearSelection();
        }
    };

    public static final FileListFragment.Companion Companion = new FileListFragment.Companion(null);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context activity = getActivity();

        // The layout manager is set first, because clicks, scroll restores and layoutManagerOf all
        // read it through its delegate.
        this.setLayoutManager(new LinearLayoutManager(activity));

        getItemsView().setLayoutManager(this.getLayoutManager());
        getItemsView().setItemAnimator(null);
        getItemsView().addItemDecoration(new DividerDecoration(view.getContext(), null));

        // Arguments win over saved state. Both reads default to 0 when the key is absent, so the
        // first page is the fallback.
        Number categoryIndex = null;
        Bundle args = getArguments();

        if (null != args)
            categoryIndex = args.getInt(Companion.getCategoryKey());
        else if (null != savedInstanceState)
            categoryIndex = savedInstanceState.getInt(Companion.getCategoryKey(), 0);

        sourceIndex = categoryIndex != null ? categoryIndex.intValue() : 0;

        shredAllowed = args != null ? args.getBoolean(ScanActivity.Companion.getExtraShredAllowed()) : shredAllowed;

        volume = args != null ? (StorageVolume) args.getParcelable(ScanActivity.Companion.getExtraVolume()) : null;


        // Each page is a Pair: the SortedList the adapter shows, and an ObservableList that
        // reports that page's changes.
        this.setAdapter(new ItemsAdapter((SortedList) ((Pair) AppUtils.Prefs.getInstance().getPages().get(sourceIndex)).getFirst()));
        // The ad frequency and handler are set after setAdapter, because getAnController builds
        // the controller from the current adapter.
        getAdapter().setAdFrequency(10);
        getAnController().setHandler(AppUtils.Prefs.getInstance().getHandler());

        ((AppUtils.ObservableList) ((Pair) AppUtils.Prefs.getInstance().getPages().get(sourceIndex)).getSecond())
                .addListener(pageListener = new AppUtils.ChangeListener() {
                    // Page positions are data positions, so each is passed through mapPosition
                    // before notifying; counts are passed unchanged.
                    @Override
                    public void onItemRangeChanged(int position, int count) {
                        getAdapter().notifyItemRangeChanged(getAdapter().mapPosition(position), count);
                    }

                    @Override
                    public void onItemRangeInserted(int position, int count) {
                        getAdapter().notifyItemRangeInserted(getAdapter().mapPosition(position), count);
                    }

                    @Override
                    public void onItemMoved(int from, int to) {
                        // Both ends of a move are mapped separately.
                        getAdapter().notifyItemMoved(getAdapter().mapPosition(from), getAdapter().mapPosition(to));
                    }

                    @Override
                    public void onItemRangeRemoved(int position, int count) {
                        getAdapter().notifyItemRangeRemoved(getAdapter().mapPosition(position), count);
                    }
                });

        // The adapter is attached last, once the listener is in place, and then the fast scroller
        // is hooked to the finished RecyclerView.
        getItemsView().setAdapter(this.getAdapter());
        getFastScroller().setRecyclerView(getItemsView());
    }

    /**
     * Lazy factory for the ads controller. It captures getAdapter() at creation, so a later
     * setAdapter would not reach a controller that already exists.
     */
    private final class AdsControllerFactory extends Lambda<AdapterAdsController> implements Function0<AdapterAdsController> {
        AdsControllerFactory() {
            super(0);
        }

        @Override
        public AdapterAdsController invoke() {
            return create();
        }

        public final AdapterAdsController create() {
            return new AdapterAdsController(FileListFragment.this, getAdapter());
        }
    }

    /**
     * Lazy factory that builds the native ad object with the activity current at its first use.
     */
    private final class StartAppAdsFactory extends Lambda<StartAppNativeAd> implements Function0<StartAppNativeAd> {
        StartAppAdsFactory() {
            super(0);
        }

        @Override
        public StartAppNativeAd invoke() {
            return create();
        }

        public final StartAppNativeAd create() {
            return new StartAppNativeAd(getActivity());
        }
    }

    private void showSelectDialog() {
        // When every row is already selected, there is nothing to offer and no dialog is shown.
        if (getAdapter().getSelectedItems().size() == getAdapter().getItems().size()) {
            return;
        }

        // Types of the current selection, collected before the dialog opens, for use by the
        // same-type choice.
        final HashSet selectedTypes = new HashSet();

        for (DeletedFile item : (Iterable<DeletedFile>) getAdapter().getSelectedItems()) {
            selectedTypes.add(item.getType());
        }

        AlertBuilder dialog = new AlertBuilder();
        dialog.setTitle(R.string.select_all);
        dialog.setMessage(R.string.select_all_prompt);
        dialog.setPositiveButton(R.string.all, new Function1<DialogInterface, Unit>() {
            @Override
            public Unit invoke(DialogInterface dialogInterface) {
                // Do-while over indices 0 to last: with 3 items, last is 2 and the body runs for
                // 0, 1 and 2; an empty list gives last as -1 and skips the loop.
                int index = 0;
                int last = getAdapter().getItems().size() - 1;

                if (index <= last) {
                    do {
                        DeletedFile item = getAdapter().getItems().get(index);
                        SelectionHelper.toggle(getAdapter(), item, false, false, 6, null);
                    }
                    while (index++ != last);
                }
                return Unit.INSTANCE;
            }
        });
        dialog.setNegativeButton(R.string.same_type, new Function1<DialogInterface, Unit>() {
            @Override
            public Unit invoke(DialogInterface dialogInterface) {
                int index = 0;
                int last = getAdapter().getItems().size() - 1;
                if (index <= last) {
                    do {
                        DeletedFile item = getAdapter().getItems().get(index);
                        // Only files whose type appears among the selected types are passed to
                        // toggle.
                        if (selectedTypes.contains(item.getType())) {
                            SelectionHelper.toggle(getAdapter(), item, false, false, 6, null);
                        }
                        getAdapter().notifyDataSetChanged();
                    }
                    while (index++ != last);
                }
                return Unit.INSTANCE;
            }
        });

        dialog.build().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful preview restores scrollPosition; any other result leaves the list
        // where it is.
        if (requestCode == PREVIEW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getLayoutManager().scrollToPosition(scrollPosition);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exposes the page-index key used by onViewCreated.
     */
    public static final class Companion {
        public final String getCategoryKey() {
            return categoryKey;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Request code shared by the preview launch in FileViewHolder and the check in
     * onActivityResult.
     */
    public static final int PREVIEW_REQUEST_CODE = 32;

    @Override
    public void onDestroyView() {
        // Destroy the ads controller, then remove the same pageListener instance from the page
        // chosen by sourceIndex, so page changes stop reaching this view's adapter.
        getAnController().destroy();
        ((AppUtils.ObservableList) ((Pair) AppUtils.Prefs.getInstance().getPages().get(sourceIndex)).getSecond()).removeListener(pageListener);
        super.onDestroyView();
    }
}
