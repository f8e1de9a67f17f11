/*
 * Measures a JPEG on a device: the constructor gives the base class the three bytes a JPEG starts
 * with, and measure walks the marker segments from there. Segments with a length are skipped, a
 * frame header among them supplies width and height, and after a start-of-scan the entropy-coded
 * data is skipped until a real marker. The result is the reader's position just past the
 * end-of-image marker, or -1 once the structure breaks or no frame header was seen.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.FileType;

import java.io.IOException;

/**
 * JPEG: SOI, marker segments (a frame header gives the size), entropy-coded scans, EOI.
 */
public final class ImageAnalyzer extends Analyzer {
    public ImageAnalyzer(final Context context) {
        super(context, FileType.JPEG, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
    }

    @Override
    protected long measure(final Reader in, final DeepFileObject object) throws IOException {
        if (in.u8() != 0xFF || in.u8() != 0xD8 || in.u8() != 0xFF) {
            return -1;
        }
        boolean frame = false;
        int marker = in.u8();
        while (true) {
            // Any run of 0xFF fill bytes before a marker code is skipped.
            while (marker == 0xFF) {
                marker = in.u8();
            }
            if (marker == 0xD9) {
                return frame ? in.position() : -1;
            }
            // TEM and the restart markers have no length field, so the next marker follows
            // straight after them.
            if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                marker = nextMarker(in);
                continue;
            }
            if (marker == 0x00 || marker == 0xD8) {
                return -1;
            }
            final int length = in.u16be();
            if (length < 2) {
                return -1;
            }
            // Frame headers are C0 to CF except DHT (C4), JPG (C8) and DAC (CC). Example: length
            // 17 covers 2 length bytes, 1 precision byte and 4 bytes of height and width, which
            // leaves 10 to skip.
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                if (length < 7) {
                    return -1;
                }
                in.skip(1);
                final int height = in.u16be();
                final int width = in.u16be();
                setDimensions(object, width, height);
                frame = true;
                in.skip(length - 7);
            } else {
                in.skip(length - 2);
            }
            if (marker == 0xDA) {
                marker = scanEnd(in);
            } else {
                marker = nextMarker(in);
            }
        }
    }

    /** The marker that must follow a segment. */
    private static int nextMarker(final Reader in) throws IOException {
        // A byte other than 0xFF where a marker must start yields 0x00, which measure rejects.
        return in.u8() == 0xFF ? in.u8() : 0x00;
    }

    /** Skips entropy-coded data (stuffed 0xFF00 and restart markers); returns the marker after it. */
    private static int scanEnd(final Reader in) throws IOException {
        while (true) {
            if (in.u8() != 0xFF) {
                continue;
            }
            int next = in.u8();
            while (next == 0xFF) {
                next = in.u8();
            }
            // Stuffed 0x00 bytes and restart markers belong to the scan; any other marker ends it.
            if (next != 0x00 && (next < 0xD0 || next > 0xD7)) {
                return next;
            }
        }
    }
}
