/*
 * Starts shredding the selection. The layout manager has to be read on the main thread, so the
 * first visible row is taken there, either directly or after a post, and the shred itself then
 * runs in the background.
 */
package fennevio.apps.undelete.ui.fragments;

import fennevio.apps.undelete.storage.DeletedFile;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.android.ui.TaskRunner;
import tiny.lib.misc.MainThread;

// Shreds the given files and afterwards scrolls back to the first visible item
final class ScrollRestoringCallback
        extends Lambda
        implements Function1 {

    final FileListFragment fragment;

    @Override
    public Object invoke(Object files) {
        invoke((List) files);
        return Unit.INSTANCE;
    }

    public final void invoke(final List<? extends DeletedFile> files) {
        // On the main thread, the position is read now and ScrollRestoringAction shreds;
        // otherwise, ScrollRestoringRunnable repeats this step on the main thread.
        if (Intrinsics.areEqual(Thread.currentThread(), MainThread.getThread())) {
            int position = FileListFragment.layoutManagerOf(fragment).findFirstVisibleItemPosition();

            TaskRunner.Companion.getDefault().runInBackground(new ScrollRestoringAction(position, this, files));

        } else {

            MainThread.post(new ScrollRestoringRunnable(this, files));
        }
    }

    ScrollRestoringCallback(FileListFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
