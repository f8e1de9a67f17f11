/*
 * Shows SmsExportSelectFragment on a bare Activity and clicks its list items. It checks that
 * position 0 runs the restore-to-file callback, that position 1 runs the system-log callback, and
 * that each click dismisses the dialog, with or without callbacks set. The callbacks record their
 * runs in ran, which keeps building across the shows within one test.
 */
package fennevio.apps.undelete.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import fennevio.apps.undelete.R;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsExportSelectFragmentTest {
    /**
     * JUnit makes a new test instance for each test method, so ran starts empty in each test.
     */
    private final StringBuilder ran = new StringBuilder();

    private SmsExportSelectFragment show(final boolean withCallbacks) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SmsExportSelectFragment fragment = new SmsExportSelectFragment();
        if (withCallbacks) {
            fragment.setOnRestoreToFile(() -> {
                ran.append("file;");
                // The callbacks are Kotlin functions returning Unit, so each lambda returns
                // Unit.INSTANCE.
                return Unit.INSTANCE;
            });
            fragment.setOnRestoreToSystemLog(() -> {
                ran.append("log;");
                return Unit.INSTANCE;
            });
        }
        fragment.show(activity.getFragmentManager(), SmsExportSelectFragment.Companion.getTag());
        // Runs the show transaction now so the dialog and its view exist before the test clicks.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void click(final SmsExportSelectFragment fragment, final int position) {
        final ListView list = fragment.getView().findViewById(android.R.id.list);
        // Clicks with no item view, passing the position as the id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachChoiceRunsItsCallbackAndDismisses() {
        final SmsExportSelectFragment first = show(true);
        assertEquals(first.getString(R.string.sms_restore_select_title), shadowOf(first.getDialog()).getTitle());
        click(first, 0);
        assertEquals("file;", ran.toString());
        assertFalse(first.isAdded());

        final SmsExportSelectFragment second = show(true);
        click(second, 1);
        assertEquals("file;log;", ran.toString());
        assertFalse(second.isAdded());
    }

    @Test
    public void withoutCallbacksAClickOnlyDismisses() {
        final SmsExportSelectFragment fragment = show(false);
        assertTrue(fragment.getDialog().isShowing());
        click(fragment, 1);
        assertFalse(fragment.isAdded());
    }
}
