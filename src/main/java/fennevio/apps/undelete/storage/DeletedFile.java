package fennevio.apps.undelete.storage;

import android.os.RemoteException;

import fennevio.apps.undelete.ui.FileStreams;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A found file: size bytes of a known type at an offset of a file, the device it lies on (a disk
 * image, or a file holding it). index is its place in the app's list of finds
 * (AppUtils.Prefs), -1 until it is registered.
 */
public abstract class DeletedFile {
    private int index = -1;
    private boolean busy;
    private final FileType.PropertyMap properties = new FileType.PropertyMap();
    private File file;
    private long offset;
    private long size;
    private FileType type;

    protected DeletedFile(final File file, final long offset, final long size, final FileType type) {
        this.file = file;
        this.offset = offset;
        this.size = size;
        this.type = type;
    }

    public final File getFile() {
        return this.file;
    }

    /** Where the data starts in the file (the device), in bytes. */
    public final long getOffset() {
        return this.offset;
    }

    public final void setOffset(final long offset) {
        this.offset = offset;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(final long size) {
        this.size = size;
    }

    public final FileType getType() {
        return this.type;
    }

    public final void setType(final FileType type) {
        this.type = type;
    }

    public final String getName() {
        if (this.offset == 0L && this.size == this.file.length()) {
            return this.file.getName();
        }
        final String name = this.file.getName();
        final int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + "_" + this.offset + "." + this.type.extension();
    }

    public final BlockDevice getDevice() {
        return new BlockDevice(this.file);
    }

    /** The file's data, size bytes from its offset. */
    public final InputStream openStream() throws IOException {
        final InputStream in;
        try {
            in = FileStreams.openInputStream(this.file);
        } catch (RemoteException e) {
            throw new IOException(e);
        }
        long skipped = 0L;
        while (skipped < this.offset) {
            final long n = in.skip(this.offset - skipped);
            if (n <= 0) {
                in.close();
                throw new IOException("Offset " + this.offset + " lies past the end of " + this.file);
            }
            skipped += n;
        }
        return new FilterInputStream(in) {
            private long left = DeletedFile.this.size;

            @Override
            public int read() throws IOException {
                if (this.left <= 0) {
                    return -1;
                }
                final int b = super.read();
                if (b >= 0) {
                    this.left--;
                }
                return b;
            }

            @Override
            public int read(final byte[] buffer, final int start, final int count) throws IOException {
                if (this.left <= 0) {
                    return -1;
                }
                final int n = super.read(buffer, start, (int) Math.min(count, this.left));
                if (n > 0) {
                    this.left -= n;
                }
                return n;
            }
        };
    }


    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(final int index) {
        this.index = index;
    }

    /** Stable within a list: the index. */
    public final long getId() {
        return this.index;
    }

    public final long getNumber() {
        return this.index;
    }

    public final void setBusy(final boolean busy) {
        this.busy = busy;
    }

    public final String getDisplayName() {
        return getName();
    }

    /** The name a saved copy gets. */
    public final String getFileName() {
        return getName();
    }

    public final String getMimeType() {
        return getType().mimeType;
    }

    public final FileType.PropertyMap getProperties() {
        return this.properties;
    }

    /** Offset of the data inside its first device block: 0 when it starts on a block. */
    public final int getFirstBlock() {
        return (int) (getOffset() % getDevice().getBlockSize());
    }

    /** Maps the file's block i to its device block; the data lies in consecutive blocks. */
    public final BlockAllocator getBlockAllocator() {
        return new BlockAllocator() {
            @Override
            public long allocate(final int i) {
                return getOffset() / getDevice().getBlockSize() + i;
            }
        };
    }

    public interface BlockAllocator {
        long allocate(int i);
    }
}
