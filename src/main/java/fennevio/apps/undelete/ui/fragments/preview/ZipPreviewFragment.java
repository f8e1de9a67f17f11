package fennevio.apps.undelete.ui.fragments.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The entries of a zip archive, one a line with its size.
 */
public final class ZipPreviewFragment extends PreviewFragment {
    @Override
    protected View createPreview(final LayoutInflater inflater, final ViewGroup container) throws IOException {
        final StringBuilder text = new StringBuilder();
        try (InputStream in = getFile().openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // an entry's size may follow its data: read past it first
                zip.skip(Long.MAX_VALUE);
                text.append(entry.getName()).append(" (").append(entry.isDirectory() ? 0 : entry.getSize()).append(")\n");
            }
        }
        return TextPreviewFragment.textView(inflater, text);
    }
}
