package fennevio.apps.undelete.util;

import android.content.Context;

import java.util.Formatter;
import java.util.Locale;

/**
 * Sizes for display.
 */
public final class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The size with one decimal in the largest unit it reaches (1024 to a unit, 1000 with si),
     * written through formatter.
     */
    public static String formatSize(final Context context, final Formatter formatter, final long size, final boolean si) {
        final int base = si ? 1000 : 1024;
        double value = size;
        int unit = 0;
        while (value >= base && unit < UNITS.length - 1) {
            value /= base;
            unit++;
        }
        if (unit == 0) {
            formatter.format(Locale.US, "%d %s", size, UNITS[0]);
        } else {
            formatter.format(Locale.US, "%.1f %s", value, UNITS[unit]);
        }
        return formatter.toString();
    }

    private FormatUtils() {
    }
}
