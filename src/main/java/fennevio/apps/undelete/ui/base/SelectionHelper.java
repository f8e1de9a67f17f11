package fennevio.apps.undelete.ui.base;

/**
 * Selection changes on a list adapter.
 */
public final class SelectionHelper {
    /**
     * Sets the item's selection. Bit 2 of the mask takes the default select = true, bit 4 the
     * default notify = true.
     */
    public static <T> void toggle(final SelectableAdsAdapter<T, ?> adapter, final T item, final boolean select, final boolean notify, final int mask, final Object marker) {
        adapter.setSelected(item, (mask & 2) != 0 || select, (mask & 4) != 0 || notify);
    }

    private SelectionHelper() {
    }
}
