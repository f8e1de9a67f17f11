/*
 * Drives the shred workflow: confirmAndShred shows a confirmation on the UI thread, and
 * shredFiles, run in the background after a yes, overwrites file data and reports progress.
 * shredFiles resets the cancel flag, marks the wizard running and waits for ShowProgressAction to
 * attach the progress view. It then walks the files in order, posting an UpdateProgressAction for
 * each, and finally hands FinishShredAction the shared toast flag and the completion callback. The
 * cancel flag is only checked between files.
 */
package fennevio.apps.undelete.ui.base.wizard;

import android.os.SystemClock;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.util.AppUtils;

import java.util.Collection;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import tiny.lib.kt.ext.Logger;
import tiny.lib.kt.ext.app.Ex;

public interface ShredWizard extends BaseWizard {
    void shredFiles(final Collection<? extends DeletedFile> files, final Function0<Unit> complete);

    final class ShredWizardHelper {
        public final static void confirmAndShred(ShredWizard $this, final Collection<? extends DeletedFile> files,
                                                 final Function0<Unit> complete) {
            Intrinsics.checkParameterIsNotNull(complete, "complete");

            Ex.INSTANCE.getTasks().runOnUi(new ConfirmShredAction($this, files, complete));
        }

        public final static void shredFiles(final ShredWizard $this, final Collection<? extends DeletedFile> files,
                                            final Function0<Unit> complete) {
            Intrinsics.checkParameterIsNotNull(complete, "complete");
            // Null or empty input returns at once, without changing running state or ever calling
            // complete.
            if(files == null || files.isEmpty()) return;

            $this.getCancelRequested().set(false);
            $this.setRunning(true);

            try {
                // get() blocks until the progress view is attached, so per-file updates follow it;
                // a failure from that wait is rethrown as the same Throwable.
                Ex.INSTANCE.getTasks().runOnUi(new ShowProgressAction($this, files)).get();
            } catch(Throwable t) {
                throw ShredWizardHelper.<RuntimeException>rethrow(t);
            }

            final Ref.BooleanRef toastShown = new Ref.BooleanRef();
            // Stays true unless a cancel skips a file or a write fails, and decides whether the
            // completion toast appears.
            toastShown.element = true;

            final Random r = new Random();

            // pos counts every file, skipped ones included, so each position matches the file's
            // place in the collection.
            int pos = 0;
            for(final DeletedFile file : files) {

                try {
                    Answers.getInstance().logCustom(new CustomEvent("File Shred")
                            .putCustomAttribute("Type",file.getType().name())
                            .putCustomAttribute("Category",FileType.Companion.getCategoryName(file.getType().category))
                    );
                }catch(Throwable t){}

                // Once cancel is set, every remaining file is skipped, yet each is still logged
                // above and still advances pos.
                if($this.getCancelRequested().get()) {
                    toastShown.element = false;
                    pos++; continue;
                }

                Ex.INSTANCE.getTasks().runOnUi(new UpdateProgressAction($this, files, file, pos));

                file.setBusy(true);

                // Only files whose first block is 0 are overwritten; any other file just gets its
                // progress update and busy mark.
                if(file.getFirstBlock() == 0) {
                    try {
                        long block = file.getBlockAllocator().allocate(0);
                        // One block-sized buffer is reused, and nextBytes refills it before each
                        // of the writes.
                        byte[] buff = new byte[file.getDevice().getBlockSize()];

                        // overwrite the block with random data three times
                        for(int n = 0; n <= 2; n++) {
                            r.nextBytes(buff);
                            file.getDevice().writeBlock(block, buff);
                        }

                        // Adds 200 ms for each overwritten file, so ten such files take at least
                        // two seconds.
                        SystemClock.sleep(200);

                    } catch(Exception e) {
                        // A failure clears the toast flag for the whole run, but the loop carries
                        // on with the next file.
                        Logger.error($this, "Error", e);
                        toastShown.element = false;
                    }
                }

                pos++;
            }

            AppUtils.Prefs.getInstance().post(new FinishShredAction($this, toastShown, complete));
        }

        public final static boolean isRunning(ShredWizard $this) {
            return BaseWizard.BaseWizardHelper.isRunning($this);
        }

        // rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
