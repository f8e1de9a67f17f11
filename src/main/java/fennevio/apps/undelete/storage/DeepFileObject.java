package fennevio.apps.undelete.storage;

import java.io.File;

/**
 * Data found inside another file by a deep scan, at an offset of its own. A template object
 * carries what an analyzer recognised (type, properties) to the objects made from it.
 */
public class DeepFileObject extends RootFileItem {
    public DeepFileObject(final File file) {
        super(file, 0L, 0L, FileType.UNKNOWN);
    }

    /** A new object in file with the template's type and properties. */
    public DeepFileObject(final DeepFileObject template, final File file) {
        super(file, template.getOffset(), template.getSize(), template.getType());
        getProperties().putAll(template.getProperties());
    }

    /** Forgets what the last probe found. */
    public final void reset() {
        setOffset(0L);
        setSize(0L);
        setType(FileType.UNKNOWN);
        getProperties().clear();
    }
}
