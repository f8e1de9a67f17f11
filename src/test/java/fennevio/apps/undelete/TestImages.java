/*
 * Test helpers that make real encoded images with ImageIO and bury byte parts inside filler, for
 * tests that look for images in raw data.
 */
package fennevio.apps.undelete;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** Whole images made by the JDK's writers: noise, so they don't compress away. */
public final class TestImages {
    public static byte[] image(final String format, final int width, final int height) throws IOException {
        // GIF gets an indexed image type, other formats RGB.
        final BufferedImage image = new BufferedImage(width, height, "gif".equals(format) ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
        // Seeded from the size, e.g. 16 by 8 gives 504, so the same size always yields the same
        // pixels.
        final Random random = new Random(width * 31L + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer takes the format.
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("No writer for " + format);
        }
        return out.toByteArray();
    }

    /** filler bytes that hold no image header, with the parts copied in at their offsets. */
    public static byte[] embed(final int size, final Object... offsetsAndParts) {
        final byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i % 251 == 0xFF ? 0 : i % 251 ^ 0x5A);
        }
        // Arguments come in pairs, an Integer offset then a byte array; later parts overwrite
        // earlier ones where they overlap.
        for (int i = 0; i < offsetsAndParts.length; i += 2) {
            final byte[] part = (byte[]) offsetsAndParts[i + 1];
            System.arraycopy(part, 0, data, (Integer) offsetsAndParts[i], part.length);
        }
        return data;
    }

    private TestImages() {
    }
}
