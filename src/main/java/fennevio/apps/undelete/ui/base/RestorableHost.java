package fennevio.apps.undelete.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.StorageVolume;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A screen that saves found files: it asks for the folder and hands it to the caller.
 */
public interface RestorableHost {
    void restoreWithPath(DeletedFile file, StorageVolume volume, String defaultPath, Function1<? super String, Unit> restore);

    final class RestoreActions {
        /** Asks for the folder, offering the Undeleter folder on external storage. */
        public static void restore(final RestorableHost host, final DeletedFile file, final StorageVolume volume, final Function1<? super String, Unit> restore) {
            host.restoreWithPath(file, volume, new File(Environment.getExternalStorageDirectory(), "Undeleter").getAbsolutePath(), restore);
        }

        /** Shows the folder, defaultPath first; OK hands the folder entered to restore. */
        public static void restoreWithPath(final RestorableHost host, final DeletedFile file, final StorageVolume volume, final String defaultPath, final Function1<? super String, Unit> restore) {
            final Activity activity = (Activity) host;
            final EditText folder = new EditText(activity);
            folder.setText(defaultPath);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.restore_folder_title)
                    .setView(folder)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> restore.invoke(folder.getText().toString()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }

        private RestoreActions() {
        }
    }
}
