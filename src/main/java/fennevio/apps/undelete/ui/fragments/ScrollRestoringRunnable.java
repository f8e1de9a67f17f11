/*
 * Main-thread half of the shred path, used when ScrollRestoringCallback ran off the main thread.
 * It reads the first visible row and passes it, with itself as the source of the file list, to
 * ScrollToPositionAction in the background.
 */
package fennevio.apps.undelete.ui.fragments;

import java.util.List;

import tiny.lib.kt.android.ui.TaskRunner;

public final class ScrollRestoringRunnable
        implements Runnable {

    final ScrollRestoringCallback callback;
    final List files;

    @Override
    public final void run() {
        int position = FileListFragment.layoutManagerOf(callback.fragment).findFirstVisibleItemPosition();

        TaskRunner.Companion.getDefault().runInBackground(new ScrollToPositionAction(position, this));
    }

    ScrollRestoringRunnable(ScrollRestoringCallback callback, List files) {

        this.callback = callback;
        this.files = files;
    }
}
