// Stand-in for tiny.lib's view binder: a property whose value is the view with the id named as
// the property (R.id.<name>), looked up on first read.
package tiny.lib.misc.app;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class ViewBinder {
    /** Bit 1 of the mask takes the default id: the one named as the property. */
    public static ReadOnlyProperty<Activity, View> bindView(final Activity activity, final Integer id, final int mask, final Object marker) {
        return new ReadOnlyProperty<Activity, View>() {
            private View view;

            @Override
            public View getValue(final Activity thisRef, final KProperty<?> property) {
                if (this.view == null) {
                    final int viewId = (mask & 1) != 0 || id == null
                            ? thisRef.getResources().getIdentifier(property.getName(), "id", thisRef.getPackageName())
                            : id;
                    this.view = thisRef.findViewById(viewId);
                    if (this.view == null) {
                        throw new IllegalStateException("View " + property.getName() + " not found");
                    }
                }
                return this.view;
            }
        };
    }

    public static ReadOnlyProperty<Activity, View> bind(final Activity activity, final Integer id, final int mask, final Object marker) {
        return bindView(activity, id, mask, marker);
    }

    /** The same for a fragment's view; read again after the view is made anew. */
    public static ReadOnlyProperty<Fragment, View> bindView$default(final Fragment fragment, final Integer id, final int mask, final Object marker) {
        return new ReadOnlyProperty<Fragment, View>() {
            @Override
            public View getValue(final Fragment thisRef, final KProperty<?> property) {
                final View root = thisRef.getView();
                final int viewId = (mask & 1) != 0 || id == null
                        ? root.getResources().getIdentifier(property.getName(), "id", root.getContext().getPackageName())
                        : id;
                final View view = root.findViewById(viewId);
                if (view == null) {
                    throw new IllegalStateException("View " + property.getName() + " not found");
                }
                return view;
            }
        };
    }

    private ViewBinder() {
    }
}
