// Part of the tiny.lib stand-in: finds the layout that a class's ContentView / ContentLayout /
// LayoutName annotation names, as a resource id (0 for none).
package tiny.lib.misc.annotations;

import android.content.Context;

public final class Layouts {
    public static int of(final Context context, final Class<?> type) {
        String name = null;
        if (type.getAnnotation(ContentView.class) != null) {
            name = type.getAnnotation(ContentView.class).layout();
        } else if (type.getAnnotation(ContentLayout.class) != null) {
            final ContentLayout layout = type.getAnnotation(ContentLayout.class);
            name = layout.layout().isEmpty() ? layout.value() : layout.layout();
        } else if (type.getAnnotation(LayoutName.class) != null) {
            name = type.getAnnotation(LayoutName.class).value();
        }
        return name == null ? 0 : context.getResources().getIdentifier(name.substring(name.lastIndexOf('.') + 1), "layout", context.getPackageName());
    }

    private Layouts() {
    }
}
