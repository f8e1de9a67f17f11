/*
 * Updates the progress display for one file during a shred, queued to the UI thread by the shred
 * loop. It passes the file's 0-based position as progress, a message built from the file number,
 * and a count text formatted with the position and the total. For the first of 5 files, for
 * example, those count arguments are 0 and 5.
 */
package fennevio.apps.undelete.ui.base.wizard;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.ui.base.ProgressHolder;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tiny.lib.kt.ext.Logger;
import tiny.lib.kt.ext.app.Ex;

final class UpdateProgressAction extends Lambda implements Function0 {
    @Override
    public Object invoke() {
        updateProgress();
        return Unit.INSTANCE;
    }

    final void updateProgress() {
        try {
            ProgressHolder progressHolder = wizard.getProgressHolder();
            progressHolder.update(index
                    , Ex.INSTANCE.getString(R.string.shredding_file, Long.valueOf(file.getNumber()))
                    , Ex.INSTANCE.getString(R.string.restore_files_progress, Integer.valueOf(index), Integer.valueOf(files.size()))
            );
        } catch(Exception e) {
            // Errors are logged and swallowed, so one bad update leaves the display to the next
            // update.
            Logger.error(wizard, "Error", e);
        }
    }

    UpdateProgressAction(ShredWizard wizard, Collection files, DeletedFile file, int index) {
        super(0);
        this.wizard = wizard;
        this.files = files;
        this.file = file;
        this.index = index;
    }

    final ShredWizard wizard;
    final Collection files;
    final DeletedFile file;
    final int index;
}
