/*
 * Opens PreviewActivity under Robolectric for files written to a temporary folder. It checks which
 * fragment shows images, text, zip listings and EPUB text, and what save, share, upload and shred
 * do. Each test adds the file to AppUtils.Prefs and starts the activity with an intent for a
 * volume rooted at that folder. Text files gate save, upload and share behind a purchase. One test
 * grants the purchase through the billing service's owned set, and an @After hook clears it. The
 * static waitFor and chooseFolder helpers are also used by ImageScanActivityTest.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.content.FileObjectContentProvider;
import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.DeviceFile;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.RootFileItem;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.ui.fragments.preview.ImagePreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.TextPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.ZipPreviewFragment;
import fennevio.apps.undelete.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File uploads;

    @Before
    public void setUp() throws Exception {
        uploads = folder.newFolder("uploads");
        // Each test gets a new, empty uploads folder, stored in the settings preference, so upload
        // checks start clean.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("uploadFolder", uploads.getPath()).commit();
    }

    @After
    public void unpaid() throws Exception {
        owned().clear();
    }

    /** The billing stand-in's owned items; only tests reach them. */
    @SuppressWarnings("unchecked")
    private static Set<String> owned() throws Exception {
        // The class is loaded by name and the field is read with get(null), so owned is static;
        // the returned set is the same object, and adding to it grants an item.
        final Field field = Class.forName("billing.BillingService").getDeclaredField("owned");
        field.setAccessible(true);
        return (Set<String>) field.get(null);
    }

    static void waitFor(final BooleanSupplier condition) throws Exception {
        // Polls for up to 20 seconds, idling the main looper between checks so posted callbacks
        // run; the final assert fails the test if the condition never held.
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String message(final AlertDialog dialog) {
        // String.valueOf turns a missing message into the text null, so a comparison fails instead
        // of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private File file(final String name, final byte[] data) throws Exception {
        final File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] random(final int size) {
        final byte[] data = new byte[size];
        // Seeding with the size gives the same bytes on every run for a given size.
        new Random(size).nextBytes(data);
        return data;
    }

    private static byte[] png() throws Exception {
        // A 4x3 RGB image encoded as PNG by ImageIO; its pixels are all zero, since nothing is
        // drawn.
        final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private PreviewActivity open(final DeletedFile file) {
        // start alone skips the Prefs entry, which the recreated image-scan case below relies on.
        AppUtils.Prefs.getInstance().addFile(file);
        return start(file).get();
    }

    private ActivityController<PreviewActivity> start(final DeletedFile file) {
        // The volume is given the temporary root as its path, so every test file lies on it.
        final StorageVolume volume = new StorageVolume("/dev/test", folder.getRoot().getPath(), "ext4");
        final Intent intent = PreviewActivity.Companion.createIntent(file, volume, true);
        final ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String shownText(final PreviewActivity activity) {
        // Expects the shown fragment's view to be a ViewGroup whose first child is the TextView
        // with the text.
        return String.valueOf(((TextView) ((android.view.ViewGroup) shown(activity).getView()).getChildAt(0)).getText());
    }

    private static Fragment shown(final PreviewActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.previewFrame);
    }

    /** Reads until length bytes have come: under Robolectric the pipe is a file that the provider's writer may not have filled yet. */
    private static byte[] read(final Context context, final Uri uri, final int length) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            final long end = System.currentTimeMillis() + 20000;
            // Stops at length bytes or after 20 seconds. A read of zero or -1 waits 20 ms and
            // tries again, since an end of stream may only mean the writer is behind.
            while (out.size() < length && System.currentTimeMillis() < end) {
                final int n = in.read(buffer);
                if (n > 0) {
                    out.write(buffer, 0, n);
                } else {
                    Thread.sleep(20);
                }
            }
            return out.toByteArray();
        }
    }

    /** Picks the folder in the save dialog. */
    static void chooseFolder(final File target) {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(target.getPath());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsImageTextZipAndEpubInTheirFragments() throws Exception {
        // A PNG must be shown by the image fragment with a drawable set.
        final PreviewActivity image = open(new RootFileItem(file("a.png", png())));
        assertTrue(shown(image) instanceof ImagePreviewFragment);
        assertNotNull(((ImageView) shown(image).getView()).getDrawable());

        final RootFileItem notes = new RootFileItem(file("notes.txt", "hello preview".getBytes("UTF-8")));
        final PreviewActivity text = open(notes);
        assertTrue(shown(text) instanceof TextPreviewFragment);
        assertEquals("hello preview", shownText(text));

        // An image-scan find is numbered in the scan's own list: its index names notes.txt in Prefs.
        final byte[] data = png();
        // The bytes are a PNG, and type and size are set by hand because no scan produced this
        // object.
        final DeepFileObject found = new DeepFileObject(file("dcim.bin", data));
        found.setType(FileType.PNG);
        found.setSize(data.length);
        found.setIndex(notes.getIndex());
        // start skips Prefs, and recreate rebuilds the activity through a save and restore. It
        // must still show an image preview even though the object's index names a text file.
        final ActivityController<PreviewActivity> recreated = start(found).recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(recreated.get()) instanceof ImagePreviewFragment);

        final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("inner/readme.md"));
            zip.write("x".getBytes("UTF-8"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("deflated.dat"));
            // The 2500 zero bytes compress, so the listing's (2500) is the size before
            // compression, like (1) for the one-byte readme.
            zip.write(new byte[2500]);
            zip.closeEntry();
        }
        final PreviewActivity archive = open(new RootFileItem(file("box.zip", zipped.toByteArray())));
        assertTrue(shown(archive) instanceof ZipPreviewFragment);
        final String listing = shownText(archive);
        assertTrue(listing, listing.contains("inner/readme.md (1)") && listing.contains("deflated.dat (2500)"));

        final ByteArrayOutputStream book = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(book)) {
            zip.putNextEntry(new ZipEntry("OEBPS/one.xhtml"));
            // Only body text comes out, one line per heading or paragraph, and the title T is left
            // out.
            zip.write("<html><head><title>T</title></head><body><h1>Kapitel Eins</h1><p>Der Igel</p><p>lief.</p></body></html>".getBytes("UTF-8"));
            zip.closeEntry();
        }
        assertEquals("Kapitel Eins\nDer Igel\nlief.", shownText(open(new RootFileItem(file("book.epub", book.toByteArray())))).trim());
    }

    @Test
    public void savesSharesAndUploadsAnImage() throws Exception {
        final byte[] data = png();
        final File photo = file("photo.png", data);
        // Covers the whole photo: offset 0 and the file's full length.
        final DeviceFile item = new DeviceFile(photo, 0L, data.length, FileType.PNG);
        final PreviewActivity activity = open(item);

        final File target = new File(folder.getRoot(), "saved");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_save));
        chooseFolder(target);
        final File copy = new File(target, "photo.png");
        // Saving runs in the background, so the test waits for the success message before
        // comparing the copy.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).equals(activity.getString(R.string.toast_text_restore_success)));
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        // Confirming the success dialog opens FSListActivity at the saved folder through the path
        // extra.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FSListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(target.getAbsolutePath(), opened.getStringExtra("path"));

        final MenuBuilder menu = new MenuBuilder(activity);
        // Creating the options menu is what hands the share intent to the provider read below.
        activity.onCreateOptionsMenu(menu);
        // The intent handed to the ShareActionProvider, as its chooser model holds it.
        final java.lang.reflect.Method get = Class.forName("android.support.v7.widget.ActivityChooserModel").getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        // share_history.xml is the history name the model is looked up by; the intent it holds is
        // the one given to the share provider.
        final Object model = get.invoke(null, activity, "share_history.xml");
        final java.lang.reflect.Method getIntent = model.getClass().getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        final Intent share = (Intent) getIntent.invoke(model);
        final Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileObjectContentProvider.Companion.getUri(item), uri);
        assertEquals("image/png", share.getType());
        // Reading the provider URI must give back the photo's bytes exactly.
        assertArrayEquals(data, read(activity, uri, data.length));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_upload_gdrive));
        final File drive = new File(uploads, "Drive/Undeleter/photo.png");
        // Two waits, because the file may exist before all of its bytes are written.
        waitFor(drive::exists);
        waitFor(() -> drive.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(drive.toPath()));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_upload_dropbox));
        final File dropbox = new File(uploads, "Dropbox/Undeleter/photo.png");
        waitFor(() -> dropbox.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(dropbox.toPath()));
    }

    @Test
    public void textActionsWaitForThePurchase() throws Exception {
        final PreviewActivity activity = open(new DeviceFile(file("notes.txt", "secret".getBytes("UTF-8")), 0L, 6L, FileType.TXT));
        final String askPurchase = activity.getString(R.string.purchase_message);

        // With no purchase, save shows the purchase message instead of the folder picker.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_save));
        assertEquals(askPurchase, message(ShadowAlertDialog.getLatestAlertDialog()));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_upload_gdrive));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_upload_dropbox));
        // The real share item is hidden and a placeholder shown in its place, and that placeholder
        // also asks for the purchase.
        final MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_item_share_data).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_share_fake).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share_fake));
        assertEquals(askPurchase, message(ShadowAlertDialog.getLatestAlertDialog()));
        // Gives any background upload time to run; uploads must stay empty, so neither upload
        // wrote anything.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, uploads.list().length);

        // Adding the full item to owned counts as bought, after which the Drive upload goes
        // through.
        owned().add(activity.getString(R.string.managedItemFull));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_upload_gdrive));
        waitFor(() -> new File(uploads, "Drive/Undeleter/notes.txt").exists());
    }

    @Test
    public void shredOverwritesTheFirstBlockOfAnAlignedFileOnly() throws Exception {
        // 2048 random bytes starting at offset 0: after shredding, the first 512 must differ and
        // the remaining 1536 must stay as they were.
        final byte[] data = random(2048);
        final File aligned = file("aligned.jpg", data);
        final PreviewActivity activity = open(new RootFileItem(aligned, 0L, 2048L, FileType.JPEG));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_shred));
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.shredConfirmText), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        final byte[] after = Files.readAllBytes(aligned.toPath());
        assertFalse(Arrays.equals(Arrays.copyOf(data, 512), Arrays.copyOf(after, 512)));
        assertArrayEquals(Arrays.copyOfRange(data, 512, 2048), Arrays.copyOfRange(after, 512, 2048));

        final File outer = file("outer.bin", data);
        final DeepFileObject inner = new DeepFileObject(outer);
        // This find starts at offset 100, not on a multiple of 512, and has length 600; shredding
        // it must leave all 2048 bytes of outer.bin unchanged.
        inner.setOffset(100L);
        inner.setSize(600L);
        inner.setType(FileType.JPEG);
        final PreviewActivity second = open(inner);
        second.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_shred));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(second::isFinishing);
        assertArrayEquals(data, Files.readAllBytes(outer.toPath()));

        // A write that fails (its folder is gone) shows no success toast.
        final File gone = new File(folder.newFolder("removed"), "gone.jpg");
        Files.write(gone.toPath(), data);
        final PreviewActivity third = open(new RootFileItem(gone, 0L, 2048L, FileType.JPEG));
        // Removing the file and its folder after the preview opened makes the shred's write fail.
        assertTrue(gone.delete() && gone.getParentFile().delete());
        // Clears the toasts from the first shred so only this shred's are checked.
        ShadowToast.reset();
        third.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_shred));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(third::isFinishing);
        assertFalse(ShadowToast.showedToast(third.getString(R.string.toast_text_shred_complete)));
    }

    @Test
    public void aSaveThatCannotReadTheDataFails() throws Exception {
        final File gone = file("gone.png", png());
        final PreviewActivity activity = open(new RootFileItem(gone));
        // The source is gone before saving, so the save must end with the error message and leave
        // no file in saved.
        assertTrue(gone.delete());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_save));
        chooseFolder(new File(folder.getRoot(), "saved"));
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(activity.getString(R.string.toast_text_restore_error)));
        assertFalse(new File(folder.getRoot(), "saved/gone.png").exists());
    }

    @Test
    public void backLeavesWhenIdleAndWaitsWhileAJobRuns() throws Exception {
        final PreviewActivity busy = open(new RootFileItem(file("b.txt", new byte[10])));
        // While running is set, back is ignored; once it is cleared, back finishes the activity.
        busy.setRunning(true);
        busy.onBackPressed();
        assertFalse(busy.isFinishing());
        busy.setRunning(false);
        busy.onBackPressed();
        assertTrue(busy.isFinishing());
    }
}
