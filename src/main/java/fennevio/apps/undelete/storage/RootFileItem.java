/*
 * Parcels a found file so that it can be passed between components. writeToParcel writes the path,
 * offset, size, type ordinal and index, then the properties as a count followed by ordinal and
 * value pairs. CREATOR reads them back in exactly that order. Types and property keys travel as
 * enum ordinals, so both sides must share the same enum declarations.
 */
package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file item that the app reads as a plain file, without root: the whole file, or size bytes
 * from offset inside it. It travels as a parcel.
 */
public class RootFileItem extends DeletedFile implements Parcelable {
    public RootFileItem(final File file, final long offset, final long size, final FileType type) {
        super(file, offset, size, type);
    }

    /** The whole file, typed by its name. */
    public RootFileItem(final File file) {
        // The size is the file's length at construction time; for a file that does not exist,
        // File.length gives 0.
        this(file, 0L, file.length(), FileType.fromFileName(file.getName()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getFile().getPath());
        dest.writeLong(getOffset());
        dest.writeLong(getSize());
        dest.writeInt(getType().ordinal());
        dest.writeInt(getIndex());
        dest.writeInt(getProperties().size());
        for (final FileType.Property property : getProperties().keySet()) {
            dest.writeInt(property.ordinal());
            dest.writeValue(getProperties().get(property));
        }
    }

    public static final Creator<RootFileItem> CREATOR = new Creator<RootFileItem>() {
        @Override
        public RootFileItem createFromParcel(final Parcel source) {
            // Java evaluates the arguments left to right, which matches the write order: path,
            // offset, size, type.
            final RootFileItem item = new RootFileItem(new File(source.readString()), source.readLong(), source.readLong(), FileType.values()[source.readInt()]);
            item.setIndex(source.readInt());
            // The count written before the pairs bounds this loop, and a count of 0 leaves the map
            // empty.
            for (int n = source.readInt(); n > 0; n--) {
                item.getProperties().put(FileType.Property.values()[source.readInt()], source.readValue(RootFileItem.class.getClassLoader()));
            }
            return item;
        }

        @Override
        public RootFileItem[] newArray(final int size) {
            return new RootFileItem[size];
        }
    };
}
