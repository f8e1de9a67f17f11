/*
 * Runs ScanActivity under Robolectric on a disk image built for each test. It checks what the scan
 * lists, how selecting, saving, uploading and shredding act on the finds, and what an empty disk
 * shows. makeDisk plants four pictures at fixed offsets in a 160000-byte image, or none, writes it
 * to the temporary folder and points the "settings" preferences at it and at an uploads folder; it
 * must run before launch. launch starts the activity from the launcher intent and returns once the
 * scan has finished. The helpers then reach page 0's fragment, list, adapter and action mode, and
 * the found files are read back through the shared AppUtils.Prefs instance.
 */
package fennevio.apps.undelete.ui;

import static fennevio.apps.undelete.ui.PreviewActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.TestImages;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.util.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * Gives each test a fresh folder that is removed afterwards; newFile throws if the name
     * already exists, so makeDisk can run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The image bytes as first written, kept so the shred test can compare each block of the file
     * against them.
     */
    private byte[] disk;
    private File image;
    private File uploads;
    /** Offsets and data of the images put on the disk; 4096 and 81920 start blocks. */
    private final int[] offsets = {4096, 50001, 81920, 120007};
    /**
     * parts[i] holds the encoded picture planted at offsets[i]; copyOf, kb and assertCopies rely
     * on that pairing.
     */
    private final byte[][] parts = new byte[4][];

    private void makeDisk(final boolean withImages) throws Exception {
        parts[0] = TestImages.image("jpg", 40, 30);
        parts[1] = TestImages.image("jpg", 50, 20);
        parts[2] = TestImages.image("png", 30, 30);
        parts[3] = TestImages.image("gif", 40, 40);
        // embed gets the length 160000 and, with images, each offset followed by its picture's
        // bytes; without images it gets only the length, so the disk holds no planted finds.
        disk = withImages
                ? TestImages.embed(160000, offsets[0], parts[0], offsets[1], parts[1], offsets[2], parts[2], offsets[3], parts[3])
                : TestImages.embed(160000);
        image = folder.newFile("disk.img");
        Files.write(image.toPath(), disk);
        uploads = folder.newFolder("uploads");
        // commit writes synchronously, so the image path and upload folder are stored before
        // launch starts the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("volumeImage", image.getPath()).putString("uploadFolder", uploads.getPath()).commit();
    }

    /** Started as the launcher starts it, on the disk image the settings name. */
    static ScanActivity launch() throws Exception {
        // Resolving the launcher intent and asserting its class checks that ScanActivity is the
        // entry the launcher would start; the same intent then starts it.
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final String started = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(ScanActivity.class.getName(), started);
        final ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, launcher).setup().get();
        final TextView message = activity.getProgress().findViewById(R.id.progressMessage);
        // Polls until the progress message reads the scan-finished text; idling the main looper
        // afterwards runs what is still queued there before the caller reads the pages.
        waitFor(() -> activity.getString(R.string.scan_finished).contentEquals(message.getText()));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Looks through the fragments the manager holds for the FileListFragment whose category
     * argument equals index; a page not currently held fails with an AssertionError instead of
     * returning null.
     */
    private static FileListFragment page(final ScanActivity activity, final int index) {
        for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileListFragment && fragment.getArguments().getInt("category") == index) {
                return (FileListFragment) fragment;
            }
        }
        throw new AssertionError("No page " + index);
    }

    private static RecyclerView list(final ScanActivity activity) {
        final RecyclerView list = page(activity, 0).getView().findViewById(R.id.itemsView);
        // Measures and lays the list out in a 480 by 1600 box on each call, since
        // findViewHolderForAdapterPosition only returns rows that are laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static FileListFragment.ItemsAdapter adapter(final ScanActivity activity) {
        return (FileListFragment.ItemsAdapter) list(activity).getAdapter();
    }

    private static ActionMode actionMode(final ScanActivity activity) throws Exception {
        // Reads the fragment's actionMode field by reflection so a test can drive the mode's menu;
        // the tests read it only after a row click has started a selection.
        final Field field = FileListFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(page(activity, 0));
    }

    /**
     * Idles first so the dialog the previous action posted is the latest one, clicks the given
     * button, then idles again so the click's effects run before the caller asserts.
     */
    private static void answer(final int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File copyOf(final File folder, final int part) {
        // The expected name of a saved copy comes from the part's offset and type, so part 2 gives
        // disk_81920.png and part 1 gives disk_50001.jpg.
        return new File(folder, "disk_" + offsets[part] + "." + (part < 2 ? "jpg" : part == 2 ? "png" : "gif"));
    }

    @Test
    public void listsEachFindOnItsPageAndATapPreviewsIt() throws Exception {
        makeDisk(true);
        final ScanActivity activity = launch();
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            final FileListFragment.FileViewHolder row = (FileListFragment.FileViewHolder) list(activity).findViewHolderForAdapterPosition(i);
            // Each row is read as its name plus its size label, in adapter order, which the
            // assertion expects to follow the offsets.
            rows.add(row.getNameView().getText() + " " + row.getSizeView().getText());
        }
        assertEquals(Arrays.asList(
                "disk_4096.jpg Size: " + kb(parts[0]), "disk_50001.jpg Size: " + kb(parts[1]),
                "disk_81920.png Size: " + kb(parts[2]), "disk_120007.gif Size: " + kb(parts[3])), rows);
        // Pages from 1 on must be empty, so all four pictures land on page 0.
        for (int page = 1; page < AppUtils.Prefs.PAGE_CATEGORIES.length; page++) {
            assertEquals(0, AppUtils.Prefs.getInstance().getPages().get(page).getFirst().size());
        }

        // Paging away and back makes page 0's view anew; its list gains no second listener.
        final int listening = listeners(0);
        final ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listening, listeners(0));

        ((FileListFragment.FileViewHolder) list(activity).findViewHolderForAdapterPosition(2)).getThumbnail().performClick();
        final Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        final DeletedFile shown = AppUtils.Prefs.getInstance().getFile(preview.getIntExtra(AppUtils.Prefs.getFileIndexKey(), -1));
        assertEquals(81920L, shown.getOffset());
    }

    private static int listeners(final int page) throws Exception {
        // Reads the listeners list of the page's ObservableList by reflection and returns its
        // size.
        final Field field = AppUtils.ObservableList.class.getDeclaredField("listeners");
        field.setAccessible(true);
        return ((List<?>) field.get(AppUtils.Prefs.getInstance().getPages().get(page).getSecond())).size();
    }

    private static String kb(final byte[] data) {
        // Formats with Locale.US so the decimal mark is a point whatever the machine's locale;
        // 2048 bytes give 2.0 KB.
        return String.format(java.util.Locale.US, "%.1f KB", data.length / 1024.0);
    }

    @Test
    public void selectsOneSameTypeAndAllThenSavesAndUploads() throws Exception {
        makeDisk(true);
        final ScanActivity activity = launch();
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, adapter(activity).getSelectedItems().size());
        final ActionMode mode = actionMode(activity);
        mode.getMenu().performIdentifierAction(R.id.menu_item_select_all, 0);
        // The negative answer to select-all keeps to the first file's type and picks only the two
        // JPEGs; the positive answer below picks all four.
        answer(DialogInterface.BUTTON_NEGATIVE);
        final List<Long> selected = new ArrayList<>();
        for (final DeletedFile file : adapter(activity).getSelectedItems()) {
            selected.add(file.getOffset());
        }
        assertEquals(Arrays.asList(4096L, 50001L), selected);
        mode.getMenu().performIdentifierAction(R.id.menu_item_select_all, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, adapter(activity).getSelectedItems().size());

        final File target = folder.newFolder("saved");
        mode.getMenu().performIdentifierAction(R.id.menu_item_save, 0);
        // The save dialog may come up later, so this waits until the latest dialog is showing and
        // its view is a text field for the target folder.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(target.getPath());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertCopies(target);

        mode.getMenu().performIdentifierAction(R.id.menu_item_upload_gdrive, 0);
        assertCopies(new File(uploads, "Drive/Undeleter"));
        // The Drive copies are complete at this point, yet the Dropbox upload is started only
        // after the activity's scanning flag has cleared.
        waitFor(() -> !activity.getScanningFlag().get());
        mode.getMenu().performIdentifierAction(R.id.menu_item_upload_dropbox, 0);
        assertCopies(new File(uploads, "Dropbox/Undeleter"));
    }

    private void assertCopies(final File target) throws Exception {
        for (int part = 0; part < 4; part++) {
            final File copy = copyOf(target, part);
            final int length = parts[part].length;
            // A copy may still be growing when this runs, so each one is awaited until it reaches
            // its part's length before its bytes are compared.
            waitFor(() -> copy.length() == length);
            assertArrayEquals(parts[part], Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void shredOverwritesTheBlockAlignedFindsOnly() throws Exception {
        makeDisk(true);
        final ScanActivity activity = launch();
        final LinearLayoutManager layout = (LinearLayoutManager) list(activity).getLayoutManager();
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        final ActionMode mode = actionMode(activity);
        mode.getMenu().performIdentifierAction(R.id.menu_item_select_all, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Recorded so the test can check that shredding leaves the list scrolled where it was.
        final int position = layout.findFirstVisibleItemPosition();
        mode.getMenu().performIdentifierAction(R.id.menu_item_shred, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.shredConfirmText).contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.toast_text_shred_complete).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();

        final byte[] after = Files.readAllBytes(image.toPath());
        final List<Integer> changed = new ArrayList<>();
        // Compares the image in 512-byte blocks; 160000 / 512 gives 312 whole blocks, so the last
        // 256 bytes are not compared.
        for (int block = 0; block < disk.length / 512; block++) {
            if (!Arrays.equals(Arrays.copyOfRange(disk, block * 512, block * 512 + 512), Arrays.copyOfRange(after, block * 512, block * 512 + 512))) {
                changed.add(block);
            }
        }
        // Only blocks 8 (4096 / 512) and 160 (81920 / 512) may differ: the finds at 50001 and
        // 120007 do not start on a 512-byte boundary and must stay as they were.
        assertEquals(Arrays.asList(4096 / 512, 81920 / 512), changed);
        assertEquals(position, layout.findFirstVisibleItemPosition());
        // After the shred the progress container holds a single child view.
        assertEquals(1, activity.getProgress().getChildCount());
    }

    @Test
    public void aDiskWithoutFindsShowsEmptyPages() throws Exception {
        makeDisk(false);
        final ScanActivity activity = launch();
        assertEquals(0, adapter(activity).getItemCount());
        for (int page = 0; page < AppUtils.Prefs.PAGE_CATEGORIES.length; page++) {
            assertEquals(0, AppUtils.Prefs.getInstance().getPages().get(page).getFirst().size());
        }
        final TextView status = activity.getProgress().findViewById(R.id.progressStatus);
        // The status line shows the items-found plural for zero, and the activity stays open
        // instead of finishing.
        assertEquals(activity.getResources().getQuantityString(R.plurals.items_found_quantity, 0, 0), status.getText().toString());
        assertFalse(activity.isFinishing());

        // A RoboMenuItem carrying the image-scan id drives the menu handler directly, which should
        // start ImageScanActivity.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_item_image_scan));
        assertEquals(ImageScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
