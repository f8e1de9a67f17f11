package fennevio.apps.undelete.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A list of data rows with a selection, and room for ad rows every adFrequency rows. Ad rows are
 * placed only for ads that have loaded; no ad service is reached here, so none are, and list and
 * data positions are the same.
 */
public abstract class SelectableAdsAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int TYPE_DATA = 0;

    private final Set<T> selected = new LinkedHashSet<>();
    private Function1<? super T, Unit> onSelectionChanged;
    private int adFrequency;

    public abstract int getDataCount();

    public abstract long getDataItemId(int position);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH holder, int position);

    public abstract VH onCreateAdViewHolder(ViewGroup parent);

    public abstract void onBindAdViewHolder(VH holder, int position);

    public final void setAdFrequency(final int adFrequency) {
        this.adFrequency = adFrequency;
    }

    /** The data position of a list position. */
    public final int mapPosition(final int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public long getItemId(final int position) {
        return getDataItemId(mapPosition(position));
    }

    @Override
    public int getItemViewType(final int position) {
        return TYPE_DATA;
    }

    @Override
    public VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        if (holder.isAd()) {
            onBindAdViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, mapPosition(position));
        }
    }

    public final void setOnSelectionChanged(final Function1<? super T, Unit> onSelectionChanged) {
        this.onSelectionChanged = onSelectionChanged;
    }

    public final Set<T> getSelectedItems() {
        return this.selected;
    }

    public final boolean isSelected(final T item) {
        return this.selected.contains(item);
    }

    /** Marks the item; with notify the rows are drawn again. The listener hears each change. */
    public final void setSelected(final T item, final boolean select, final boolean notify) {
        final boolean changed = select ? this.selected.add(item) : this.selected.remove(item);
        if (changed) {
            if (notify) {
                notifyDataSetChanged();
            }
            if (this.onSelectionChanged != null) {
                this.onSelectionChanged.invoke(item);
            }
        }
    }

    public final void toggleSelection(final T item) {
        setSelected(item, !isSelected(item), true);
    }

    public final void clearSelection() {
        if (!this.selected.isEmpty()) {
            this.selected.clear();
            notifyDataSetChanged();
            if (this.onSelectionChanged != null) {
                this.onSelectionChanged.invoke(null);
            }
        }
    }
}
