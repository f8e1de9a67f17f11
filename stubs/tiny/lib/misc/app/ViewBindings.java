// Stand-in for tiny.lib's fragment view bindings: hands on to ViewBinder.
package tiny.lib.misc.app;

import android.support.v4.app.Fragment;
import android.view.View;

import kotlin.properties.ReadOnlyProperty;

public final class ViewBindings {
    public static ReadOnlyProperty<Fragment, View> bindView$default(final Fragment fragment, final Integer id, final int mask, final Object marker) {
        return ViewBinder.bindView$default(fragment, id, mask, marker);
    }

    private ViewBindings() {
    }
}
