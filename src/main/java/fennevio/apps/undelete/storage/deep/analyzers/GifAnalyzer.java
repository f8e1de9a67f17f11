/*
 * Recognises GIF data and measures one whole image by walking its block structure from the start.
 * matchHeader checks the version bytes on top of the shared GIF8 signature test. measure reads the
 * screen size, skips the colour tables and the sub-blocks of each image and extension, and returns
 * the position just after the trailer as the image's length.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.FileType;

import java.io.IOException;

/**
 * GIF87a / GIF89a: screen descriptor (width, height), colour table, images and extensions, then
 * the trailer.
 */
public final class GifAnalyzer extends Analyzer {
    public GifAnalyzer(final Context context) {
        super(context, FileType.GIF, new byte[]{'G', 'I', 'F', '8'});
    }

    @Override
    public boolean matchHeader(final DeepFileObject template, final byte[] buffer, final int index) {
        // Only GIF87a and GIF89a match, and index + 6 <= length keeps the two version reads inside
        // the buffer.
        return index + 6 <= buffer.length && (buffer[index + 4] == '7' || buffer[index + 4] == '9') && buffer[index + 5] == 'a'
                && super.matchHeader(template, buffer, index);
    }

    @Override
    protected long measure(final Reader in, final DeepFileObject object) throws IOException {
        in.skip(6);
        final int width = in.u16le();
        final int height = in.u16le();
        final int flags = in.u8();
        // Skips the background colour index and the pixel aspect ratio.
        in.skip(2);
        skipColorTable(in, flags);
        boolean image = false;
        while (true) {
            final int block = in.u8();
            if (block == 0x3B) {
                // A trailer before any image descriptor means the data holds no image, so it is
                // rejected.
                if (!image) {
                    return -1;
                }
                setDimensions(object, width, height);
                return in.position();
            } else if (block == 0x2C) {
                // Skips the left, top, width and height fields; the packed byte read next tells
                // whether a local colour table follows.
                in.skip(8);
                skipColorTable(in, in.u8());
                // Skips the LZW minimum code size that comes before the image data sub-blocks.
                in.skip(1);
                skipSubBlocks(in);
                image = true;
            } else if (block == 0x21) {
                in.skip(1);
                skipSubBlocks(in);
            } else {
                return -1;
            }
        }
    }

    private static void skipColorTable(final Reader in, final int flags) throws IOException {
        if ((flags & 0x80) != 0) {
            // The table holds 2^(n+1) RGB triples, where n is the low 3 bits: flags 0x87 give 256
            // entries, so 3 << 8 = 768 bytes.
            in.skip(3L << ((flags & 7) + 1));
        }
    }

    private static void skipSubBlocks(final Reader in) throws IOException {
        int size;
        // A zero-length sub-block ends the sequence; each earlier byte gives the length of the
        // data to skip.
        while ((size = in.u8()) != 0) {
            in.skip(size);
        }
    }
}
