/*
 * Background shred step reached through ScrollRestoringRunnable. It takes the file list and the
 * fragment from the runnable and asks the hosting ScanActivity to shred the files. When shredding
 * completes, it scrolls back to the row recorded on the main thread. It works like
 * ScrollRestoringAction, differing only in where the files and the fragment come from.
 */
package fennevio.apps.undelete.ui.fragments;

import android.support.v4.app.FragmentActivity;

import fennevio.apps.undelete.ui.ScanActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.android.Logger;
import tiny.lib.kt.android.ui.TaskRunner;

final class ScrollToPositionAction
        extends Lambda
        implements Function0 {

    final int position;
    final ScrollRestoringRunnable runnable;

    @Override
    public Object invoke() {
        shred();
        return Unit.INSTANCE;
    }

    public final void shred() {
        FileListFragment fragment = runnable.callback.fragment;

        try {
            FragmentActivity activity = runnable.callback.fragment.getActivity();
            ScanActivity scanActivity = activity instanceof ScanActivity ? (ScanActivity) activity : null;
            // Without a ScanActivity host, the files are left alone and nothing is logged.
            if (scanActivity != null) {
                scanActivity.shredFiles(runnable.files, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // runOnUi moves the scroll back to the UI thread, where layout-manager
                        // calls belong.
                        TaskRunner.Companion.getDefault().runOnUi(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                FileListFragment.layoutManagerOf(runnable.callback.fragment).scrollToPosition(position);
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while starting the shred are logged against the fragment instead
            // of propagating from the background task.
            Logger.error(fragment, "Error", e);
        }
    }

    ScrollToPositionAction(int position, ScrollRestoringRunnable runnable) {
        super(0);

        this.position = position;
        this.runnable = runnable;
    }
}
