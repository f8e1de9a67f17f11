// Stand-in for StartApp's native ad: no ad service is reached here, so it never holds an ad.
package com.startapp.android.publish.nativead;

import android.content.Context;

public class StartAppNativeAd {
    public StartAppNativeAd(final Context context) {
    }
}
