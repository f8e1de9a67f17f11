/*
 * One button toggles playback. A click with no player builds a MediaPlayer on the file's content
 * URI, prepares it synchronously and starts it. A click while a player exists releases it. player
 * is the only state: null until a play starts and again after each stop. onDestroyView releases it
 * so playback does not outlive the view.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.content.FileObjectContentProvider;

import java.io.IOException;

/**
 * A play / stop button that plays the file's data through the app's content provider.
 */
public final class AudioPreviewFragment extends PreviewFragment {
    private MediaPlayer player;

    @Override
    protected View createPreview(final LayoutInflater inflater, final ViewGroup container) {
        final Button button = new Button(inflater.getContext());
        button.setText(R.string.play);
        button.setOnClickListener(view -> {
            // A player that is not null means a play was started, so this click stops it.
            if (this.player != null) {
                stop();
                button.setText(R.string.play);
                return;
            }
            try {
                this.player = new MediaPlayer();
                this.player.setDataSource(getContext(), FileObjectContentProvider.Companion.getUri(getFile()));
                this.player.prepare();
                this.player.start();
                button.setText(R.string.stop);
            } catch (IOException e) {
                // If setDataSource or prepare fails, the half-built player is released and the
                // label stays on Play.
                stop();
            }
        });
        return button;
    }

    private void stop() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public void onDestroyView() {
        stop();
        super.onDestroyView();
    }
}
