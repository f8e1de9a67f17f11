// Stand-in for tiny.lib's view extensions.
package tiny.lib.kt.ext;

import android.view.View;

public final class ViewExtension {
    public static View findView(final View view, final int id) {
        return view.findViewById(id);
    }

    private ViewExtension() {
    }
}
