/*
 * Runs the image scan activity under Robolectric against files written to the emulated external
 * storage and checks what it lists. The list holds whole image files and images embedded at
 * offsets inside larger files, with no entry for a 1x1 image or for storage without images. The
 * tests then drive the sort and filter dialogs, the multi-select action mode with save and two
 * uploads, taps that open the preview, and the about and purchase menu items. Each test fills
 * storage first, then calls scan, which blocks until scanning is done and the adapter is set,
 * before reading items.
 */
package fennevio.apps.undelete.ui;

import static fennevio.apps.undelete.ui.PreviewActivityTest.chooseFolder;
import static fennevio.apps.undelete.ui.PreviewActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.TestImages;
import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.ui.base.BaseActivity;
import fennevio.apps.undelete.ui.fragments.images.ImageScanFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageScanActivityTest {
    private File storage;
    private File uploads;
    /**
     * Expected bytes of each image the scan should find, keyed by the name it gets in the list; an
     * embedded find is named after its container plus its offset, as in blob_3001.jpg.
     */
    private final Map<String, byte[]> images = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        uploads = new File(RuntimeEnvironment.getApplication().getFilesDir(), "up");
        // Uploads are pointed at a folder under the app's files directory, so the upload test can
        // look for copies there; commit writes the preference at once, before any activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("uploadFolder", uploads.getPath()).commit();
    }

    private void write(final String path, final byte[] data) throws Exception {
        final File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** Whole images (one with a # in its name), a small one, and images inside other bytes: two in one read. */
    private void fillStorage() throws Exception {
        images.put("party #2.jpg", TestImages.image("jpg", 40, 30));
        images.put("whole.png", TestImages.image("png", 30, 20));
        images.put("whole.gif", TestImages.image("gif", 40, 30));
        images.put("blob_3001.jpg", TestImages.image("jpg", 60, 50));
        images.put("blob_40003.png", TestImages.image("png", 100, 90));
        images.put("pair_17001.jpg", TestImages.image("jpg", 52, 36));
        images.put("pair_27003.png", TestImages.image("png", 28, 22));
        write("DCIM/party #2.jpg", images.get("party #2.jpg"));
        write("whole.png", images.get("whole.png"));
        write("Pictures/whole.gif", images.get("whole.gif"));
        // The 1x1 PNG is written but left out of images, and findsWholeAndEmbeddedImages expects
        // no entry for it among the seven results.
        write("small.png", TestImages.image("png", 1, 1));
        // A 70000-byte file with a JPEG at offset 3001 and a PNG at 40003; both must be reported
        // with those offsets and their exact image sizes.
        write("Download/blob.bin", TestImages.embed(70000, 3001, images.get("blob_3001.jpg"), 40003, images.get("blob_40003.png")));
        write("Download/pair.dat", TestImages.embed(40000, 17001, images.get("pair_17001.jpg"), 27003, images.get("pair_27003.png")));
    }

    private ImageScanActivity scan() throws Exception {
        // setup takes the activity through create, start and resume; after that the test only
        // waits.
        final ImageScanActivity activity = Robolectric.buildActivity(ImageScanActivity.class).setup().get();
        final ProgressBar bar = activity.getProgress().findViewById(R.id.progressBar);
        // Polls through waitFor, which idles the main looper, until the bar reaches its maximum
        // and the list has an adapter.
        waitFor(() -> bar.getProgress() == bar.getMax() && fragment(activity).getItemsView().getAdapter() != null);
        // The short sleep and the last idle let work posted at the end of the scan reach the main
        // thread before items are read.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ImageScanFragment fragment(final ImageScanActivity activity) {
        return (ImageScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.jobFrame);
    }

    private static ImageScanFragment.ItemsAdapter adapter(final ImageScanActivity activity) {
        return (ImageScanFragment.ItemsAdapter) fragment(activity).getItemsView().getAdapter();
    }

    private static List<DeepFileObject> items(final ImageScanActivity activity) {
        final List<DeepFileObject> items = new ArrayList<>();
        // Copies the adapter's items by index into a new list that callers can iterate and stream.
        for (int i = 0; i < adapter(activity).getItems().size(); i++) {
            items.add(adapter(activity).getItems().get(i));
        }
        return items;
    }

    private static String describe(final DeletedFile item) {
        return item.getName() + " " + item.getType() + " @" + item.getOffset() + " " + item.getSize() + " "
                + item.getProperties().get(FileType.Property.WIDTH) + "x" + item.getProperties().get(FileType.Property.HEIGHT);
    }

    private static ActionMode actionMode(final ImageScanActivity activity) throws Exception {
        // Reads BaseActivity's private contextMode field by reflection to get the action mode the
        // selection started.
        final Field field = BaseActivity.class.getDeclaredField("contextMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity);
    }

    @Test
    public void findsWholeAndEmbeddedImages() throws Exception {
        fillStorage();
        final List<String> found = new ArrayList<>();
        for (final DeepFileObject item : items(scan())) {
            found.add(describe(item));
        }
        // Sorting the strings makes the check independent of the order in which the scan found the
        // images; whole files show offset 0.
        found.sort(null);
        assertEquals(Arrays.asList(
                "blob_3001.jpg JPEG @3001 " + images.get("blob_3001.jpg").length + " 60x50",
                "blob_40003.png PNG @40003 " + images.get("blob_40003.png").length + " 100x90",
                "pair_17001.jpg JPEG @17001 " + images.get("pair_17001.jpg").length + " 52x36",
                "pair_27003.png PNG @27003 " + images.get("pair_27003.png").length + " 28x22",
                "party #2.jpg JPEG @0 " + images.get("party #2.jpg").length + " 40x30",
                "whole.gif GIF @0 " + images.get("whole.gif").length + " 40x30",
                "whole.png PNG @0 " + images.get("whole.png").length + " 30x20"), found);
    }

    /**
     * Opens the sort dialog, picks option type and confirms with button. The test below shows that
     * option 1 orders by size and option 2 by type, with the negative button giving ascending
     * order and the positive one descending.
     */
    private void sort(final ImageScanActivity activity, final int type, final int button) {
        fragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_sort));
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(type);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Long> sizes(final ImageScanActivity activity) {
        final List<Long> sizes = new ArrayList<>();
        for (final DeepFileObject item : items(activity)) {
            sizes.add(item.getSize());
        }
        return sizes;
    }

    @Test
    public void sortsAndFiltersTheList() throws Exception {
        fillStorage();
        final ImageScanActivity activity = scan();
        sort(activity, 1, DialogInterface.BUTTON_NEGATIVE);
        final List<Long> ascending = sizes(activity);
        final List<Long> expected = new ArrayList<>(ascending);
        expected.sort(null);
        assertEquals(expected, ascending);
        sort(activity, 1, DialogInterface.BUTTON_POSITIVE);
        expected.sort(java.util.Collections.reverseOrder());
        assertEquals(expected, sizes(activity));
        sort(activity, 2, DialogInterface.BUTTON_NEGATIVE);
        // Ordering by type must group the seven finds as one GIF, then three JPEGs, then three
        // PNGs.
        assertEquals(Arrays.asList(FileType.GIF, FileType.JPEG, FileType.JPEG, FileType.JPEG, FileType.PNG, FileType.PNG, FileType.PNG),
                Arrays.asList(items(activity).stream().map(DeletedFile::getType).toArray()));

        fragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_filters));
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) filters.findViewById(R.id.filterMinSize)).setText("20");
        // The 20 typed into the minimum-size field counts as kilobytes: every item left must be
        // larger than 20 * 1024 bytes, and only one of the seven is.
        filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (final long size : sizes(activity)) {
            assertTrue(size > 20 * 1024);
        }
        assertEquals(1, sizes(activity).size());
    }

    /**
     * Saving and uploading run in the background, so each copy is awaited until it reaches its
     * expected length before the bytes are compared. Embedded finds must come out as their own
     * bytes only.
     */
    private void assertCopies(final File folder) throws Exception {
        for (final Map.Entry<String, byte[]> image : images.entrySet()) {
            final File copy = new File(folder, image.getKey());
            waitFor(() -> copy.length() == image.getValue().length);
            assertArrayEquals(image.getKey(), image.getValue(), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void selectAllThenSaveAndUpload() throws Exception {
        fillStorage();
        final ImageScanActivity activity = scan();
        // Toggling one item starts the action mode read next; select all must then raise the
        // selection to all seven finds.
        adapter(activity).toggleSelection(adapter(activity).getItems().get(0));
        final ActionMode mode = actionMode(activity);
        mode.getMenu().performIdentifierAction(R.id.menu_item_select_all, 0);
        assertEquals(7, adapter(activity).getSelectedItems().size());

        final File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved");
        mode.getMenu().performIdentifierAction(R.id.menu_item_save, 0);
        // Every selected find must be saved into target under its listed name.
        chooseFolder(target);
        assertCopies(target);

        mode.getMenu().performIdentifierAction(R.id.menu_item_upload_gdrive, 0);
        // Uploads land as copies under the folder set in setUp, in Drive/Undeleter and then
        // Dropbox/Undeleter.
        assertCopies(new File(uploads, "Drive/Undeleter"));
        // Waits for the activity's scanning flag to clear before starting the second upload, so
        // the two jobs do not overlap.
        waitFor(() -> !activity.getScanningFlag().get());
        mode.getMenu().performIdentifierAction(R.id.menu_item_upload_dropbox, 0);
        assertCopies(new File(uploads, "Dropbox/Undeleter"));
    }

    @Test
    public void tapPreviewsAndMenuOpensAboutAndPurchase() throws Exception {
        fillStorage();
        final ImageScanActivity activity = scan();
        final RecyclerView list = fragment(activity).getItemsView();
        // Measuring and laying out the list makes RecyclerView create and bind its view holders;
        // without it, findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        final ImageScanFragment.ItemViewHolder holder = (ImageScanFragment.ItemViewHolder) list.findViewHolderForAdapterPosition(0);
        // A tap on the thumbnail starts PreviewActivity with the item in EXTRA_FILE, matched here
        // by its offset.
        holder.getThumbnail().performClick();
        final Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(adapter(activity).getItems().get(0).getOffset(), ((DeletedFile) preview.getParcelableExtra(PreviewActivity.EXTRA_FILE)).getOffset());

        // Position of the file whose name holds a #; its thumbnail must still load as a bitmap.
        final int hash = items(activity).stream().map(DeletedFile::getName).collect(java.util.stream.Collectors.toList()).indexOf("party #2.jpg");
        final ImageView icon = ((ImageScanFragment.ItemViewHolder) list.findViewHolderForAdapterPosition(hash)).getIconView();
        // Picasso hands its results over after a delay, so the clock is moved on while waiting.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return icon.getDrawable() instanceof BitmapDrawable;
        });
        // A tap on the row checks it; the list is laid out again so the holder is rebound with its
        // checked state.
        holder.itemView.performClick();
        list.layout(0, 0, 480, 4000);
        assertTrue(((Checkable) list.findViewHolderForAdapterPosition(0).itemView).isChecked());

        fragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_about));
        final Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Robolectric only records the started intent, so the about activity is built from it by
        // hand; its content's first child holds the text.
        final AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        final TextView aboutText = (TextView) ((android.view.ViewGroup) aboutActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(aboutText.getText().toString().startsWith("Undelete 1.0"));

        fragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_purchase));
        // With nothing bought, the purchase item ends with the not-completed toast.
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageWithoutImagesEndsWithAnEmptyList() throws Exception {
        // Only 5000 zero bytes are on storage, so the scan must end with no finds and a status
        // that starts with the zero-count plural.
        write("notes.txt", new byte[5000]);
        final ImageScanActivity activity = scan();
        assertEquals(0, adapter(activity).getItemCount());
        final TextView status = activity.getProgress().findViewById(R.id.progressStatus);
        assertTrue(String.valueOf(status.getText()), status.getText().toString().startsWith(
                activity.getResources().getQuantityString(R.plurals.items_found_quantity, 0, 0)));
    }
}
