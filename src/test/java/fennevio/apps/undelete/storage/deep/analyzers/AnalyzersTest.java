/*
 * Checks the JPEG, PNG and GIF analyzers on generated images. Each analyzer must match its header
 * only at the exact offset where an image starts, then walk the image to learn its type, byte
 * size, width and height. It must refuse images that are cut short or have damaged bytes. The
 * helper writes the bytes to a temporary file so each DeepFileObject has a backing file. It
 * matches the header on one object, then analyzes a second object built from it with the offset
 * set.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fennevio.apps.undelete.TestImages;
import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.FileType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyzersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Puts the image at offset 77 of a file with tail bytes after it, and analyzes it there. */
    private DeepFileObject analyze(final Analyzer analyzer, final byte[] image, final boolean expected) throws Exception {
        final byte[] data = TestImages.embed(77 + image.length + 500, 77, image);
        final File file = folder.newFile();
        Files.write(file.toPath(), data);
        final DeepFileObject template = new DeepFileObject(file);
        assertTrue(analyzer.matchHeader(template, data, 77));
        // One byte later the header must not match, so matching is tied to the exact start offset,
        // 77 and not 78.
        assertFalse(analyzer.matchHeader(new DeepFileObject(file), data, 78));
        // The object analyzed is built from the template that matchHeader was run on, and its
        // offset is set by hand before analyze reads from 77.
        final DeepFileObject found = new DeepFileObject(template, file);
        found.setOffset(77L);
        assertEquals(expected, analyzer.analyze(found, data, 77));
        return found;
    }

    private void acceptsAWholeImage(final Analyzer analyzer, final String format, final FileType type) throws Exception {
        final byte[] image = TestImages.image(format, 23, 17);
        final DeepFileObject found = analyze(analyzer, image, true);
        assertEquals(type, found.getType());
        // The size must equal the image length exactly, so the analyzer stops where the image ends
        // and does not count the 500 tail bytes.
        assertEquals(image.length, found.getSize());
        assertEquals(23, found.getProperties().get(FileType.Property.WIDTH));
        assertEquals(17, found.getProperties().get(FileType.Property.HEIGHT));
    }

    @Test
    public void eachAnalyzerFindsWhereItsImageEndsAndItsSize() throws Exception {
        acceptsAWholeImage(new ImageAnalyzer(RuntimeEnvironment.getApplication()), "jpg", FileType.JPEG);
        acceptsAWholeImage(new PngAnalyzer(RuntimeEnvironment.getApplication()), "png", FileType.PNG);
        acceptsAWholeImage(new GifAnalyzer(RuntimeEnvironment.getApplication()), "gif", FileType.GIF);
    }

    @Test
    public void aCutImageIsRefused() throws Exception {
        for (final Object[] pair : new Object[][]{{new ImageAnalyzer(null), "jpg"}, {new PngAnalyzer(null), "png"}, {new GifAnalyzer(null), "gif"}}) {
            final byte[] image = TestImages.image((String) pair[1], 23, 17);
            // Dropping the last 3 bytes still lets matchHeader succeed at offset 0, but analyze
            // must return false because the image no longer ends inside the data.
            final byte[] cut = Arrays.copyOf(image, image.length - 3);
            final File file = folder.newFile();
            Files.write(file.toPath(), cut);
            final DeepFileObject template = new DeepFileObject(file);
            assertTrue(((Analyzer) pair[0]).matchHeader(template, cut, 0));
            assertFalse((String) pair[1], ((Analyzer) pair[0]).analyze(new DeepFileObject(template, file), cut, 0));
        }
    }

    @Test
    public void brokenStructureIsRefused() throws Exception {
        final byte[] jpeg = TestImages.image("jpg", 8, 8);
        // Byte 3 is overwritten, yet the helper still needs the header to match at 77, so the
        // refusal has to come from what analyze reads after the header.
        jpeg[3] = (byte) 0xD9;
        analyze(new ImageAnalyzer(null), jpeg, false);

        final byte[] png = TestImages.image("png", 8, 8);
        // Likewise byte 12 of the PNG is changed while its header still matches, and analyze must
        // refuse it.
        png[12] = 'X';
        analyze(new PngAnalyzer(null), png, false);

        final byte[] gif = TestImages.image("gif", 8, 8);
        final byte[] version = {'G', 'I', 'F', '8', '8', 'a'};
        final File file = folder.newFile();
        // A six-byte start with a different version is already refused by matchHeader.
        assertFalse(new GifAnalyzer(null).matchHeader(new DeepFileObject(file), version, 0));
        // Zeroing the last byte keeps the header intact but makes analyze refuse the image.
        gif[gif.length - 1] = 0x00;
        analyze(new GifAnalyzer(null), gif, false);
    }
}
