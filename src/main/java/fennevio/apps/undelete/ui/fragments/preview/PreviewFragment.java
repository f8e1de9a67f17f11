package fennevio.apps.undelete.ui.fragments.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.ui.PreviewActivity;
import fennevio.apps.undelete.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one found file: the parcelled file of its arguments, else the one registered under their
 * index. A file whose data can't be read shows the no-preview text.
 */
public abstract class PreviewFragment extends Fragment {
    /** At most this much of a file is read for a preview. */
    static final int PREVIEW_LIMIT = 1024 * 1024;

    protected final DeletedFile getFile() {
        final Bundle arguments = getArguments();
        if (arguments.containsKey(PreviewActivity.EXTRA_FILE)) {
            return arguments.getParcelable(PreviewActivity.EXTRA_FILE);
        }
        return AppUtils.Prefs.getInstance().getFile(arguments.getInt(AppUtils.Prefs.getFileIndexKey(), -1));
    }

    /** The start of the file's data, up to limit bytes. */
    protected final byte[] readData(final int limit) throws IOException {
        try (InputStream in = getFile().openStream()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            while (out.size() < limit && (n = in.read(buffer, 0, Math.min(buffer.length, limit - out.size()))) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            return createPreview(inflater, container);
        } catch (Exception e) {
            final TextView text = new TextView(inflater.getContext());
            text.setText(R.string.no_preview);
            return text;
        }
    }

    protected abstract View createPreview(LayoutInflater inflater, ViewGroup container) throws Exception;
}
