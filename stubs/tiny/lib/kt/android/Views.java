// Stand-in for tiny.lib's view lookup: hands on to ViewExtension.
package tiny.lib.kt.android;

import android.view.View;

import tiny.lib.kt.ext.ViewExtension;

public final class Views {
    public static View find(final View view, final int id) {
        return ViewExtension.findView(view, id);
    }

    private Views() {
    }
}
