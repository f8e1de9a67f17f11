package fennevio.apps.undelete.ui.fragments.base;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import fennevio.apps.undelete.ui.base.BaseViewHolder;
import fennevio.apps.undelete.ui.base.SelectableAdsAdapter;

/**
 * The ads of a list. No ad service is reached here (a stand-in): no ad ever loads, so the
 * adapter gets no ad rows, and an ad row shows nothing.
 */
public final class AdapterAdsController implements NativeAdsController {
    private Handler handler;

    /** An ad service would place its ads among the adapter's rows; none loads here. */
    public AdapterAdsController(final Fragment fragment, final SelectableAdsAdapter<?, ?> adapter) {
    }

    @Override
    public void setHandler(final Handler handler) {
        this.handler = handler;
    }

    @Override
    public BaseViewHolder createViewHolder(final View view) {
        return new BaseViewHolder(view, true);
    }

    @Override
    public void bindViewHolder(final BaseViewHolder holder, final int position) {
        holder.itemView.setVisibility(View.GONE);
    }

    @Override
    public void destroy() {
        // nothing was loaded, so only the handler ads would be placed through is let go
        this.handler = null;
    }
}
