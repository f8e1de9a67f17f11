/*
 * Decodes the file's leading bytes, at most 32 MiB, into a bitmap shown in an image view.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

/**
 * An image, decoded from the file's data.
 */
public final class ImagePreviewFragment extends PreviewFragment {
    @Override
    protected View createPreview(final LayoutInflater inflater, final ViewGroup container) throws IOException {
        // The cap keeps the int cast in range.
        final byte[] data = readData((int) Math.min(getFile().getSize(), 32L * 1024 * 1024));
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // A null bitmap means the bytes don't decode; the exception lets PreviewFragment show its
        // no-preview text instead.
        if (bitmap == null) {
            throw new IOException("Not an image");
        }
        final ImageView image = new ImageView(inflater.getContext());
        image.setImageBitmap(bitmap);
        return image;
    }
}
