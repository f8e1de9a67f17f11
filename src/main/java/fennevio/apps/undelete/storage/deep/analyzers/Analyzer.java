package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.FileType;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Recognises one image format: its signature in scanned bytes, then where a whole image of it
 * ends and how large it is.
 */
public abstract class Analyzer {
    protected final Context context;
    private final FileType type;
    private final byte[] signature;

    protected Analyzer(final Context context, final FileType type, final byte[] signature) {
        this.context = context;
        this.type = type;
        this.signature = signature;
    }

    /** Whether the format's signature starts at index; if so the template gets the type. */
    public boolean matchHeader(final DeepFileObject template, final byte[] buffer, final int index) {
        if (index < 0 || index + this.signature.length > buffer.length) {
            return false;
        }
        for (int i = 0; i < this.signature.length; i++) {
            if (buffer[index + i] != this.signature[i]) {
                return false;
            }
        }
        template.setType(this.type);
        return true;
    }

    /**
     * Reads the object's data from its file at its offset (an image may run past buffer, the
     * scan's read that holds its header) to where the image ends. Sets the size when it is unknown, and
     * the width and height; false when the data is not a whole image.
     */
    public boolean analyze(final DeepFileObject object, final byte[] buffer, final int offset) {
        try (Reader in = new Reader(object.getFile(), object.getOffset())) {
            final long size = measure(in, object);
            if (size <= 0) {
                return false;
            }
            if (object.getSize() <= 0) {
                object.setSize(size);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads one image from its start; returns its length in bytes, or -1 when the data breaks the
     * format. Sets the width and height on the object.
     */
    protected abstract long measure(Reader in, DeepFileObject object) throws IOException;

    protected static void setDimensions(final DeepFileObject object, final int width, final int height) {
        object.getProperties().put(FileType.Property.WIDTH, width);
        object.getProperties().put(FileType.Property.HEIGHT, height);
    }

    /** Sequential reads from an offset of a file; reading past the file's end throws. */
    protected static final class Reader implements AutoCloseable {
        private final InputStream in;
        private final long end;
        private long position;

        Reader(final File file, final long offset) throws IOException {
            this.end = file.length() - offset;
            this.in = new BufferedInputStream(new FileInputStream(file));
            if (offset < 0 || this.end < 0 || this.in.skip(offset) != offset) {
                this.in.close();
                throw new EOFException();
            }
        }

        /** Bytes read so far. */
        long position() {
            return this.position;
        }

        int u8() throws IOException {
            final int b = this.in.read();
            if (b < 0) {
                throw new EOFException();
            }
            this.position++;
            return b;
        }

        int u16be() throws IOException {
            return (u8() << 8) | u8();
        }

        int u16le() throws IOException {
            return u8() | (u8() << 8);
        }

        long u32be() throws IOException {
            return ((long) u16be() << 16) | u16be();
        }

        void skip(final long count) throws IOException {
            if (count < 0 || this.position + count > this.end) {
                throw new EOFException();
            }
            long left = count;
            while (left > 0) {
                final long n = this.in.skip(left);
                if (n <= 0) {
                    throw new EOFException();
                }
                left -= n;
            }
            this.position += count;
        }

        @Override
        public void close() throws IOException {
            this.in.close();
        }
    }
}
