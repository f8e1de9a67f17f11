package fennevio.apps.undelete.ui.fragments.base;

import android.os.Handler;
import android.view.View;

import fennevio.apps.undelete.ui.base.BaseViewHolder;

/**
 * Places native ads into a list's ad rows.
 */
public interface NativeAdsController {
    void setHandler(Handler handler);

    BaseViewHolder createViewHolder(View view);

    void bindViewHolder(BaseViewHolder holder, int position);

    void destroy();
}
