// Stand-in for tiny.lib's ad manager: no ad service is reached here, so no ad ever loads.
package tiny.lib.ads;

import android.app.Activity;

public final class AdManager {
    public final void loadInterstitial(final Activity activity, final AdListener listener) {
        listener.onAdFailed();
    }

    public final void showInterstitial(final Activity activity, final AdListener listener) {
    }
}
