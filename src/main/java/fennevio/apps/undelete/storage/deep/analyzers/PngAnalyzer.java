/*
 * Measures a PNG whose 8-byte signature the constructor gives the base class. measure requires the
 * first chunk to be a 13-byte IHDR and takes its width and height. It then hops from chunk to
 * chunk until IEND and returns the reader's position after IEND's CRC.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.DeepFileObject;
import fennevio.apps.undelete.storage.FileType;

import java.io.IOException;

/**
 * PNG: signature, IHDR first (width, height), chunks up to and with IEND.
 */
public final class PngAnalyzer extends Analyzer {
    private static final long IHDR = 0x49484452L;
    private static final long IEND = 0x49454E44L;

    public PngAnalyzer(final Context context) {
        super(context, FileType.PNG, new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
    }

    @Override
    protected long measure(final Reader in, final DeepFileObject object) throws IOException {
        in.skip(8);
        if (in.u32be() != 13 || in.u32be() != IHDR) {
            return -1;
        }
        final long width = in.u32be();
        final long height = in.u32be();
        if (width == 0 || height == 0 || width > Integer.MAX_VALUE || height > Integer.MAX_VALUE) {
            return -1;
        }
        setDimensions(object, (int) width, (int) height);
        // Skips the five one-byte IHDR fields after the height, then the IHDR CRC.
        in.skip(5 + 4);
        while (true) {
            final long length = in.u32be();
            final long type = in.u32be();
            if (length > Integer.MAX_VALUE) {
                return -1;
            }
            // A chunk is its length in data bytes plus a 4-byte CRC. An empty IEND therefore ends
            // 12 bytes after its start.
            in.skip(length + 4);
            if (type == IEND) {
                return in.position();
            }
        }
    }
}
