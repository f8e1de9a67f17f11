package fennevio.apps.undelete.ui;

import fennevio.apps.undelete.ui.base.BaseActivity;

import java.util.ArrayDeque;
import java.util.Collection;

/**
 * The scan screen.
 */
public final class ScanActivity extends BaseActivity {
    public static final CompanionObject Companion = new CompanionObject();

    /** Files waiting for a job, taken in order. */
    public static final class ScanQueue<T> extends ArrayDeque<T> {
        public ScanQueue(final Collection<? extends T> items) {
            super(items);
        }
    }

    public static final class CompanionObject {
        public final String getExtraVolume() {
            return "volume";
        }

        public final String getExtraShredAllowed() {
            return "shredAllowed";
        }

        public final String getArgShowTypes() {
            return "showTypes";
        }

        public final String getArgImagesOnly() {
            return "imagesOnly";
        }

        private CompanionObject() {
        }
    }
}
