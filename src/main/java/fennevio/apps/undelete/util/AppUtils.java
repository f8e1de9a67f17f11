package fennevio.apps.undelete.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.util.SortedList;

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

import kotlin.Pair;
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

    /** Told of the changes of a list, by position. */
    public interface ChangeListener {
        void onItemRangeChanged(int position, int count);

        void onItemRangeInserted(int position, int count);

        void onItemMoved(int from, int to);

        void onItemRangeRemoved(int position, int count);
    }

    /** The listeners of a list, and the changes it passes on to them. */
    public static final class ObservableList {
        private final List<ChangeListener> listeners = new ArrayList<>();

        public final void addListener(final ChangeListener listener) {
            this.listeners.add(listener);
        }

        public final void removeListener(final ChangeListener listener) {
            this.listeners.remove(listener);
        }

        final SortedList.Callback<DeletedFile> callback() {
            return new SortedList.Callback<DeletedFile>() {
                @Override
                public int compare(final DeletedFile first, final DeletedFile second) {
                    return Integer.compare(first.getIndex(), second.getIndex());
                }

                @Override
                public void onChanged(final int position, final int count) {
                    for (final ChangeListener listener : listeners) {
                        listener.onItemRangeChanged(position, count);
                    }
                }

                @Override
                public void onInserted(final int position, final int count) {
                    for (final ChangeListener listener : listeners) {
                        listener.onItemRangeInserted(position, count);
                    }
                }

                @Override
                public void onMoved(final int from, final int to) {
                    for (final ChangeListener listener : listeners) {
                        listener.onItemMoved(from, to);
                    }
                }

                @Override
                public void onRemoved(final int position, final int count) {
                    for (final ChangeListener listener : listeners) {
                        listener.onItemRangeRemoved(position, count);
                    }
                }

                @Override
                public boolean areContentsTheSame(final DeletedFile oldItem, final DeletedFile newItem) {
                    return oldItem == newItem;
                }

                @Override
                public boolean areItemsTheSame(final DeletedFile first, final DeletedFile second) {
                    return first.getIndex() == second.getIndex();
                }
            };
        }
    }

    /**
     * The app's shared state: the found files by index, the pages that list them by category and
     * its service.
     */
    public static final class Prefs {
        private static final Prefs instance = new Prefs();

        private final RootService service = new RootService();
        private final List<DeletedFile> files = new ArrayList<>();
        private List<Pair<SortedList<DeletedFile>, ObservableList>> pages;

        /** The category of each page, in page order. */
        public static final int[] PAGE_CATEGORIES = {1, 2, 4, 8, 16, 0};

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

        /**
         * One page per category (PAGE_CATEGORIES): the found files in scan order, and the list
         * that tells of their changes. Change them on the main thread.
         */
        public final synchronized List<Pair<SortedList<DeletedFile>, ObservableList>> getPages() {
            if (this.pages == null) {
                this.pages = new ArrayList<>();
                for (final int category : PAGE_CATEGORIES) {
                    final ObservableList changes = new ObservableList();
                    this.pages.add(new Pair<>(new SortedList<>(DeletedFile.class, changes.callback()), changes));
                }
            }
            return this.pages;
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
