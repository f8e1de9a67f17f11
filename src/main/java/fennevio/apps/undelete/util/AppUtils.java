package fennevio.apps.undelete.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import fennevio.apps.undelete.service.RootService;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.ui.base.ProgressHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

import tiny.lib.extensions.logging.Logs;

public final class AppUtils {
    /**
     * Copies the file's data to target. While it runs, running is set. With deleteOnError (bit 16
     * of the mask takes the default, true) a failed copy leaves no partial target. Returns whether
     * the whole data was written.
     */
    public static boolean restoreFileWithDefaults(final Prefs prefs, final DeletedFile file, final File target, final AtomicBoolean running, final ProgressHolder progress, final boolean deleteOnError, final int mask, final Object marker) {
        final boolean delete = (mask & 16) != 0 || deleteOnError;
        running.set(true);
        progress.update(-1, file.getDisplayName(), target.getParent());
        try (InputStream in = file.openStream(); OutputStream out = new FileOutputStream(target)) {
            final byte[] buffer = new byte[8192];
            long total = 0L;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
            }
            if (total != file.getSize()) {
                throw new java.io.EOFException("Only " + total + " of " + file.getSize() + " bytes");
            }
            return true;
        } catch (Exception e) {
            Logs.error(prefs, "Restore of " + file.getName() + " failed", e);
            if (delete) {
                target.delete();
            }
            return false;
        } finally {
            running.set(false);
        }
    }

    /**
     * The app's shared state: the found files by index and its service.
     */
    public static final class Prefs {
        private static final Prefs instance = new Prefs();

        private final RootService service = new RootService();
        private final List<DeletedFile> files = new ArrayList<>();

        public static Prefs getInstance() {
            return instance;
        }

        /** Intent and argument key of a found file's index. */
        public static String getFileIndexKey() {
            return "fileIndex";
        }

        public final RootService getService() {
            return this.service;
        }

        public final synchronized DeletedFile getFile(final int index) {
            return index >= 0 && index < this.files.size() ? this.files.get(index) : null;
        }

        /** Registers a found file under the next index and returns it. */
        public final synchronized int addFile(final DeletedFile file) {
            file.setIndex(this.files.size());
            this.files.add(file);
            return file.getIndex();
        }

        /** A path relative to external storage made absolute; an absolute path stays. */
        public final String resolvePath(final String path) {
            final File file = new File(path);
            return file.isAbsolute() ? path : new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
        }

        public final Handler getHandler() {
            return new Handler(Looper.getMainLooper());
        }

        /** Runs the task on the main thread. */
        public final void post(final Function0<?> task) {
            getHandler().post(task::invoke);
        }

        private Prefs() {
        }
    }

    private AppUtils() {
    }
}
