/*
 * Builds a plain-text preview of an EPUB by walking its zip entries in stored order, keeping only
 * the (x)html ones, stripping their markup and joining them with blank lines; the result goes into
 * the shared scrolling text view.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The text of an EPUB book: its (x)html parts in archive order, markup left out; a block
 * (paragraph, heading, div, list item) or a line break ends a line.
 */
public final class EpubPreviewFragment extends PreviewFragment {
    @Override
    protected View createPreview(final LayoutInflater inflater, final ViewGroup container) throws IOException {
        final StringBuilder text = new StringBuilder();
        try (InputStream in = getFile().openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            final byte[] buffer = new byte[8192];
            // The limit is checked only before each entry, so the last page appended can carry the
            // text past PREVIEW_LIMIT.
            while ((entry = zip.getNextEntry()) != null && text.length() < PREVIEW_LIMIT) {
                // Matches names ending .htm, .html, .xhtm or .xhtml in any case.
                if (entry.getName().matches("(?i).*\\.x?html?$")) {
                    final ByteArrayOutputStream page = new ByteArrayOutputStream();
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        page.write(buffer, 0, n);
                    }
                    // Example: <p>Hi<br/>there</p> becomes Hi, newline, there, newline, and after
                    // trim just the two words on two lines.
                    text.append(new String(page.toByteArray(), StandardCharsets.UTF_8)
                            .replaceAll("(?s)<head.*?</head>", "").replaceAll("(?i)</(p|h[1-6]|div|li)\\s*>|<br\\s*/?>", "\n")
                            .replaceAll("<[^>]*>", "").trim()).append("\n\n");
                }
            }
        }
        return TextPreviewFragment.textView(inflater, text);
    }
}
