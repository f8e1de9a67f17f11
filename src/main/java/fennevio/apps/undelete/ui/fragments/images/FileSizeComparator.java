/*
 * Orders files by their length in bytes, smallest first, using Kotlin's null-aware compareValues
 * on the boxed lengths.
 */
package fennevio.apps.undelete.ui.fragments.images;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class FileSizeComparator
        implements Comparator<File> {

    FileSizeComparator() {
    }

    @Override
    public int compare(File lhs, File rhs) {
        return ComparisonsKt.compareValues(Long.valueOf(lhs.length()), Long.valueOf(rhs.length()));
    }
}
