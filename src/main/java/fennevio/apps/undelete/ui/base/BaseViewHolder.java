package fennevio.apps.undelete.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of the app's lists: a file, or an ad.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final boolean ad;

    public BaseViewHolder(final View itemView, final boolean ad) {
        super(itemView);
        this.ad = ad;
    }

    public final boolean isAd() {
        return this.ad;
    }
}
