/*
 * Kotlin Function1 predicate for the scan's sorted second walk: it keeps directories and any file
 * shorter than 500 megabytes, as measured by SizeExtension.megabytes.
 */
package fennevio.apps.undelete.ui.fragments.images;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.ext.SizeExtension;

final class IsSmallOrDirectoryFilter extends Lambda implements Function1 {

    @Override
    public Object invoke(Object file) {
        return invoke((File) file);
    }

    public final boolean invoke(File it) {
        return it.isDirectory() || it.length() < SizeExtension.megabytes(500);
    }

    public static final IsSmallOrDirectoryFilter INSTANCE = new IsSmallOrDirectoryFilter();

    IsSmallOrDirectoryFilter() {
        super(1);
    }
}
