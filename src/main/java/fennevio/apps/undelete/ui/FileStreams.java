/*
 * Opens byte streams on a file, using plain file streams when the process itself may read or write
 * it, and otherwise asking the app's service to open the absolute path and wrapping the returned
 * descriptor. Both methods can throw RemoteException from that service call.
 */
package fennevio.apps.undelete.ui;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import fennevio.apps.undelete.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class FileStreams {
    public static final FileOutputStream openOutputStream(File $receiver) throws RemoteException, FileNotFoundException {
        if ($receiver.canWrite()) {
            return new FileOutputStream($receiver);
        }
        // Not writable directly: obtain a descriptor through the service instead
        ParcelFileDescriptor pfd = AppUtils.Prefs.getInstance().getService().openFile($receiver.getAbsolutePath());
        // The descriptor-backed stream closes the descriptor on close and is a FileOutputStream
        // subclass, so callers may cast the result either way.
        return new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
    }

    public static final FileInputStream openInputStream(File $receiver) throws RemoteException, FileNotFoundException {
        if ($receiver.canRead()) {
            return new FileInputStream($receiver);
        }
        // Not readable directly: obtain a descriptor through the service instead
        ParcelFileDescriptor pfd = AppUtils.Prefs.getInstance().getService().openFile($receiver.getAbsolutePath());
        return new ParcelFileDescriptor.AutoCloseInputStream(pfd);
    }
}
