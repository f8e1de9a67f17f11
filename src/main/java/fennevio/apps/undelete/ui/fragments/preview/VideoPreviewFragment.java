/*
 * Hands the file to a VideoView by content-provider URI, so nothing is read here and createPreview
 * throws no I/O error.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import fennevio.apps.undelete.content.FileObjectContentProvider;

/**
 * A video view playing the file's data through the app's content provider.
 */
public final class VideoPreviewFragment extends PreviewFragment {
    @Override
    protected View createPreview(final LayoutInflater inflater, final ViewGroup container) {
        final VideoView video = new VideoView(inflater.getContext());
        // The media controller gives the user play, pause and seek; no start call is made here.
        video.setMediaController(new MediaController(inflater.getContext()));
        video.setVideoURI(FileObjectContentProvider.Companion.getUri(getFile()));
        return video;
    }
}
