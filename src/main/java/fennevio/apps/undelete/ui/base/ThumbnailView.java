package fennevio.apps.undelete.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.StorageVolume;

/**
 * The thumbnail panel of a file row: it holds the image view the thumbnail is loaded into and
 * names the file it shows.
 */
public final class ThumbnailView extends FrameLayout {
    private StorageVolume volume;

    public ThumbnailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setItem(final DeletedFile item) {
        setContentDescription(item.getDisplayName());
    }

    public final void setVolume(final StorageVolume volume) {
        this.volume = volume;
    }
}
