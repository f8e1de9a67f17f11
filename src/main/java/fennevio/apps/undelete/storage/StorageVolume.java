/*
 * Holds a volume's device path, mount point and file system type as immutable strings and parcels
 * them in that order. createFromParcel reads the three strings back in the same order, so the two
 * methods must change together. Only the device has a getter.
 */
package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mounted volume: its block device, where it is mounted and its file system type.
 */
public final class StorageVolume implements Parcelable {
    private final String device;
    private final String mountPoint;
    private final String fsType;

    public StorageVolume(final String device, final String mountPoint, final String fsType) {
        this.device = device;
        this.mountPoint = mountPoint;
        this.fsType = fsType;
    }

    public final String getDevice() {
        return this.device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.device);
        dest.writeString(this.mountPoint);
        dest.writeString(this.fsType);
    }

    public static final Creator<StorageVolume> CREATOR = new Creator<StorageVolume>() {
        @Override
        public StorageVolume createFromParcel(final Parcel source) {
            // The three reads run left to right, matching the write order of device, mount point
            // and file system type.
            return new StorageVolume(source.readString(), source.readString(), source.readString());
        }

        @Override
        public StorageVolume[] newArray(final int size) {
            return new StorageVolume[size];
        }
    };
}
