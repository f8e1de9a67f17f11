/*
 * Exposes registered finds to other apps as content URIs whose last segment is the find's index in
 * AppUtils.Prefs. getUri builds such a URI, and getType, query and openFile all resolve it through
 * fileOf. A missing index makes getType return null, query return an empty cursor and openFile
 * throw FileNotFoundException. openFile copies the file's bytes into a pipe on a new thread and
 * returns the read end, while insert, delete and update throw.
 */
package fennevio.apps.undelete.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.util.AppUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tiny.lib.extensions.logging.Logs;

/**
 * Serves a found file's data, read-only, at content://fennevio.apps.undelete.files/(index), so
 * other apps can be handed it.
 */
public final class FileObjectContentProvider extends ContentProvider {
    public static final CompanionObject Companion = new CompanionObject();

    static final String AUTHORITY = "fennevio.apps.undelete.files";

    public static final class CompanionObject {
        public final Uri getUri(final DeletedFile file) {
            // The URI names the find only by its index, so the file has to be registered before
            // its URI is handed out.
            return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(String.valueOf(file.getIndex())).build();
        }

        private CompanionObject() {
        }
    }

    private static DeletedFile fileOf(final Uri uri) throws FileNotFoundException {
        // A non-numeric last segment makes parseInt throw NumberFormatException, which none of the
        // callers here catch.
        final DeletedFile file = AppUtils.Prefs.getInstance().getFile(Integer.parseInt(uri.getLastPathSegment()));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(final Uri uri) {
        try {
            return fileOf(uri).getMimeType();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // The projection, selection and sort order are ignored; the cursor always has just the
        // name and size columns.
        final MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        try {
            final DeletedFile file = fileOf(uri);
            cursor.addRow(new Object[]{file.getFileName(), file.getSize()});
        } catch (FileNotFoundException ignored) {
        }
        return cursor;
    }

    /** The data flows through a pipe, written by a thread of its own. */
    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        final DeletedFile file = fileOf(uri);
        final ParcelFileDescriptor[] pipe;
        try {
            // A pipe rather than a descriptor of the underlying file, so the reader gets only the
            // size bytes that openStream yields from the offset.
            pipe = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        // The copy must run off the calling thread: the reader drains the other end at the same
        // time, and a write here would block once the pipe's buffer fills.
        new Thread(() -> {
            // Closing the AutoCloseOutputStream closes the write end, which the reader sees as end
            // of file.
            try (InputStream in = file.openStream(); OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Logs.error(this, "Serving " + uri + " failed", e);
            }
        }, "FileObjectContentProvider").start();
        // The caller owns the returned read end and must close it.
        return pipe[0];
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
