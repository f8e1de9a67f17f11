package fennevio.apps.undelete.storage;

import java.io.File;

/**
 * A file found on a volume's device by a scan; it is known to the app by its index only.
 */
public final class DeviceFile extends DeletedFile {
    public DeviceFile(final File device, final long offset, final long size, final FileType type) {
        super(device, offset, size, type);
    }
}
