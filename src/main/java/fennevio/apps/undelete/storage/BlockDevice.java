package fennevio.apps.undelete.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The device a found file lies on, addressed in blocks: a block device or a disk image file.
 */
public final class BlockDevice {
    public static final int BLOCK_SIZE = 512;

    private final File file;

    public BlockDevice(final File file) {
        this.file = file;
    }

    public final int getBlockSize() {
        return BLOCK_SIZE;
    }

    public final void writeBlock(final long block, final byte[] data) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(this.file, "rw")) {
            raf.seek(block * BLOCK_SIZE);
            raf.write(data, 0, BLOCK_SIZE);
        }
    }
}
