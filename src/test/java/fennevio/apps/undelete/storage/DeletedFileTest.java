/*
 * Checks that found files read their data from the right slice of a disk image, derive names and
 * blocks from it, and survive a parcel round trip.
 */
package fennevio.apps.undelete.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeletedFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the stream a byte at a time until -1, giving the whole data the file exposes.
     */
    private static byte[] read(final DeletedFile file) throws Exception {
        try (InputStream in = file.openStream()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void dataNameAndBlocksComeFromOffsetAndSize() throws Exception {
        // Each byte holds its own position mod 256, so a read from the wrong offset shows as a
        // mismatch.
        final byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        final File disk = folder.newFile("disk.img");
        Files.write(disk.toPath(), data);

        final DeviceFile inside = new DeviceFile(disk, 1100L, 700L, FileType.PNG);
        // Offset 1100 and size 700 must yield exactly bytes 1100 to 1799.
        assertArrayEquals(Arrays.copyOfRange(data, 1100, 1800), read(inside));
        // The name joins the disk's base name, the offset and the type's extension.
        assertEquals("disk_1100.png", inside.getName());
        assertEquals(76, inside.getFirstBlock());
        assertEquals(3L, inside.getBlockAllocator().allocate(1));

        // Built from the disk alone, the item covers all 3000 bytes from offset 0 with an unknown
        // type.
        final RootFileItem whole = new RootFileItem(disk);
        assertEquals("disk.img", whole.getName());
        assertEquals(0, whole.getFirstBlock());
        assertEquals(FileType.UNKNOWN, whole.getType());
        assertArrayEquals(data, read(whole));
    }

    @Test
    public void aParcelledItemKeepsWhereItsDataIs() throws Exception {
        final DeepFileObject found = new DeepFileObject(folder.newFile("x.bin"));
        found.setOffset(42L);
        found.setSize(9L);
        found.setType(FileType.GIF);
        found.setIndex(7);
        found.getProperties().put(FileType.Property.WIDTH, 16);
        // A DeepFileObject is written and a RootFileItem read back, so both must share one parcel
        // layout.
        final Parcel parcel = Parcel.obtain();
        found.writeToParcel(parcel, 0);
        // Rewinds the parcel; otherwise reading would start where the write ended.
        parcel.setDataPosition(0);
        final RootFileItem copy = RootFileItem.CREATOR.createFromParcel(parcel);
        assertEquals(found.getFile(), copy.getFile());
        assertEquals(42L, copy.getOffset());
        assertEquals(9L, copy.getSize());
        assertEquals(FileType.GIF, copy.getType());
        assertEquals(7, copy.getIndex());
        assertEquals("16", copy.getProperties().getValueText(FileType.Property.WIDTH));
    }
}
