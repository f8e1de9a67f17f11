/*
 * Shares files with SecureDeleteActivity as content Uris and checks that it overwrites them with
 * zeros, deletes them and reports the result. FilesProvider is registered under AUTHORITY before
 * each test and answers a Uri's DATA column with the Uri's path, so a Uri made by uri() leads the
 * activity back to a real file in the temporary folder. link keeps a hard link to each file so its
 * bytes can still be read after the original name is gone. run pumps the main looper until the
 * activity finishes.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import fennevio.apps.undelete.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecureDeleteActivityTest {
    /**
     * Used both to register FilesProvider and to build the shared Uris, so the two must match.
     */
    private static final String AUTHORITY = "fennevio.test.files";

    /** Answers a shared Uri's DATA column with the file path the Uri carries, as MediaStore does. */
    public static final class FilesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row whatever projection or selection is asked; a Uri with path
            // /tmp/x/photo.jpg yields that path as DATA.
            final MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void registerProvider() {
        Robolectric.setupContentProvider(FilesProvider.class, AUTHORITY);
    }

    private File file(final String name, final int size) throws Exception {
        final byte[] data = new byte[size];
        // Seeding Random with the size makes each file's contents repeatable across runs.
        new Random(size).nextBytes(data);
        final File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** A second name for the same bytes on disk, to see what the overwrite passes left. */
    private File link(final File file) throws Exception {
        // A hard link shares the file's bytes, so after the original name is deleted the link
        // still shows what the overwrite wrote; newFolder keeps the link out of the root folder's
        // own listing.
        final File link = new File(folder.newFolder(), file.getName() + ".link");
        Files.createLink(link.toPath(), file.toPath());
        return link;
    }

    private static Uri uri(final File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getPath()).build();
    }

    private static Activity run(final Intent intent) throws Exception {
        final Activity activity = Robolectric.buildActivity(SecureDeleteActivity.class, intent).setup().get();
        // Gives the activity up to 20000 ms, idling the main looper every 20 ms so posted work
        // runs; if it has not finished by then the assertion fails.
        final long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static String lastMessage() {
        // Casts the latest dialog to a ProgressDialog, so this throws if some other kind of dialog
        // was shown last.
        final ShadowProgressDialog dialog = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
        return String.valueOf(dialog.getMessage());
    }

    @Test
    public void sharedFilesAreOverwrittenAndDeleted() throws Exception {
        final File photo = file("photo.jpg", 20000);
        final File notes = file("notes.txt", 300);
        final File photoBytes = link(photo);
        final File notesBytes = link(notes);
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uri(photo), uri(notes))));

        final Activity activity = run(intent);

        assertFalse(photo.exists());
        assertFalse(notes.exists());
        // Each hard link now reads as zeros of the original length, 20000 and 300 bytes, so the
        // overwrite kept the size.
        assertArrayEquals(new byte[20000], Files.readAllBytes(photoBytes.toPath()));
        assertArrayEquals(new byte[300], Files.readAllBytes(notesBytes.toPath()));
        // The last progress message names notes.txt, the second Uri, so the files are handled in
        // the order they were shared.
        assertEquals(activity.getString(R.string.secureDeleteMessage, "notes.txt"), lastMessage());
        assertEquals(activity.getResources().getQuantityText(R.plurals.secureDeleteSuccess, 2).toString(), ShadowToast.getTextOfLatestToast());

        final File single = file("single.png", 10);
        // ACTION_SEND carries one Uri as a single EXTRA_STREAM extra rather than a list, and the
        // success text uses the plural form for 1.
        final Activity second = run(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri(single)));
        assertFalse(single.exists());
        assertEquals(activity.getString(R.string.secureDeleteMessage, "single.png"), lastMessage());
        assertEquals(second.getResources().getQuantityText(R.plurals.secureDeleteSuccess, 1).toString(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingFileEndsInTheFailureToast() throws Exception {
        final File kept = file("kept.txt", 500);
        final byte[] before = Files.readAllBytes(kept.toPath());
        final Activity activity = run(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri(new File(folder.getRoot(), "missing.jpg"))));

        assertEquals(activity.getString(R.string.secureDeleteFailed), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, Files.readAllBytes(kept.toPath()));
        // Only kept.txt is in the folder, so the failed run created nothing, and kept.txt's bytes
        // are unchanged.
        assertEquals(1, folder.getRoot().list().length);
    }
}
