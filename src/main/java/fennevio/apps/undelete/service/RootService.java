package fennevio.apps.undelete.service;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The app's file service. On a device it runs as root in a helper process and opens files the app
 * itself may not; no root helper can be had here, so it opens the file in-process, with the app's
 * own rights.
 */
public final class RootService {
    /**
     * Opens the file for reading and writing.
     */
    public ParcelFileDescriptor openFile(final String path) throws RemoteException, FileNotFoundException {
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
