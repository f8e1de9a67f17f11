package fennevio.apps.undelete.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import tiny.lib.extensions.logging.Logs;

/**
 * Told when the media scanner has indexed a saved file.
 */
final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
    static final MediaScanCallback INSTANCE = new MediaScanCallback();

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        Logs.debug(this, "Indexed " + path + " as " + uri, null);
    }
}
