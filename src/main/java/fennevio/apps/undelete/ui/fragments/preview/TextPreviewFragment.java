/*
 * Shows the first PREVIEW_LIMIT bytes as UTF-8 text, and supplies the scrolling text view that the
 * EPUB and zip previews reuse.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The start of the file as UTF-8 text.
 */
public final class TextPreviewFragment extends PreviewFragment {
    @Override
    protected View createPreview(final LayoutInflater inflater, final ViewGroup container) throws IOException {
        // A multi-byte character cut at the limit decodes to a replacement character.
        return textView(inflater, new String(readData(PREVIEW_LIMIT), StandardCharsets.UTF_8));
    }

    static View textView(final LayoutInflater inflater, final CharSequence text) {
        // The ScrollView wraps the text so content longer than the screen can scroll.
        final ScrollView scroll = new ScrollView(inflater.getContext());
        final TextView view = new TextView(inflater.getContext());
        view.setText(text);
        scroll.addView(view);
        return scroll;
    }
}
