/*
 * Securely deletes files shared to it: a SEND or SEND_MULTIPLE intent supplies URIs, each is
 * resolved to a file path through the MediaStore data column, and the file is overwritten with
 * zeros, then with one random byte value, read back and checked, overwritten with zeros again and
 * finally removed. The work runs as the task of a non-cancelable progress dialog that counts
 * deleted files, asks the media scanner to rescan each path and shows one toast for the whole
 * batch. Streams come from FileStreams, so files the process cannot open itself are reached
 * through the app's service. The activity sets RESULT_OK and finishes when the batch ends or the
 * dialog is dismissed.
 */
package fennevio.apps.undelete.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.FileType;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import tiny.lib.core.android.Logger;
import tiny.lib.core.android.UiThreads;
import tiny.lib.core.android.dialogs.Dialogs;
import tiny.lib.core.android.dialogs.ProgressDialogs;
import tiny.lib.core.android.dialogs.ProgressDialogs.CustomProgressDialog;
import tiny.lib.misc.app.AppActivity;
import tiny.lib.misc.app.ExActivity;

public final class SecureDeleteActivity extends ExActivity {
    /**
     * Static bridges that let the inner task classes call the private uriToFile and secureDelete
     * methods with this activity as receiver.
     */
    public static final File access$uriToFile(SecureDeleteActivity $receiver, Uri uri) throws Throwable {
        return $receiver.uriToFile(uri);
    }

    public static final void access$secureDelete(SecureDeleteActivity $receiver, File file) throws Throwable {
        $receiver.secureDelete(file);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        String action;
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        // With no intent, no action or any other action, onCreate returns without starting work or
        // finishing.
        if (action != null) {
            switch (action) {
                case "android.intent.action.SEND":
                    // A single stream extra is wrapped in a one-element list; if the extra is
                    // missing the list holds null, which uriToFile turns into
                    // FileNotFoundException, so the batch is reported as failed.
                    secureDeleteAll(CollectionsKt.listOf(getIntent().getParcelableExtra("android.intent.extra.STREAM")));
                    return;
                case "android.intent.action.SEND_MULTIPLE":
                    // The array-list extra may be null, which secureDeleteAll treats like an empty
                    // list.
                    secureDeleteAll((List) getIntent().getParcelableArrayListExtra("android.intent.extra.STREAM"));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Throws FileNotFoundException if the file does not exist, VerifyError if the read-back check
     * fails, SecurityException if the final delete fails, and RemoteException or I/O errors from
     * the streams; the per-file loop catches Throwable.
     */
    private final void secureDelete(File file) throws Throwable {
        // Classification and analytics errors are only logged, so they cannot stop the overwrite
        // passes.
        try {
            FileType type = FileType.fromFileName(file.getName());
            Answers.getInstance().logCustom(new CustomEvent("Secure Delete").putCustomAttribute("Type", type.name()).putCustomAttribute("Category", FileType.FileTypeCompanion.getCategoryName(type.category)));
        } catch (Exception e) {
            Logger.error(this, "Error", e);
        }
        Random rand = new Random();
        if (file.exists()) {
            // The size is read once and reused by every pass, so each pass rewrites the same
            // length from the start of the file.
            long fileSize = file.length();
            byte[] buffer = new byte[8192];
            byte zero = 0;
            // First pass: overwrite the whole file with zeros
            ArraysKt.fill(buffer, zero, 0, buffer.length);
            Ref.LongRef position = new Ref.LongRef();
            position.element = 0L;
            Closeable closeable = FileStreams.openOutputStream(file);
            boolean closed = false;
            try {
                FileOutputStream fileOutputStream = (FileOutputStream) closeable;
                while (position.element < fileSize) {
                    // Each write is capped at the bytes still due: a 20000-byte file is written as
                    // 8192, 8192 and 3616 bytes while position steps 0, 8192, 16384, 24576 and the
                    // loop stops; the cap also keeps the int cast within 8192.
                    fileOutputStream.write(buffer, 0, (int) Math.min(buffer.length, fileSize - position.element));
                    position.element += buffer.length;
                }
                fileOutputStream.flush();
            } catch (Throwable e) {
                closed = true;
                if (closeable != null) {
                    CloseableKt.closeFinally(closeable, e);
                }
                throw e;
            } finally {
                if (closeable != null && !closed) {
                    closeable.close();
                }
            }
            // Second pass: overwrite with a random fill byte
            int fillByteInt = rand.nextInt(256) & 255;
            // nextInt(256) yields 0 to 255 and the byte cast maps that into -128 to 127, for
            // example 200 becomes -56; the check below compares against this same byte value, so
            // the sign change does not matter.
            byte fillByte = (byte) fillByteInt;
            ArraysKt.fill(buffer, fillByte, 0, buffer.length);
            position.element = 0L;
            Closeable closeable2 = FileStreams.openOutputStream(file);
            boolean closed2 = false;
            try {
                FileOutputStream fileOutputStream2 = (FileOutputStream) closeable2;
                while (position.element < fileSize) {
                    fileOutputStream2.write(buffer, 0, (int) Math.min(buffer.length, fileSize - position.element));
                    position.element += buffer.length;
                }
                fileOutputStream2.flush();
            } catch (Throwable e) {
                closed2 = true;
                if (closeable2 != null) {
                    CloseableKt.closeFinally(closeable2, e);
                }
                throw e;
            } finally {
                if (closeable2 != null && !closed2) {
                    closeable2.close();
                }
            }
            // Verify that every byte read back equals the fill byte
            Closeable closeable3 = FileStreams.openInputStream(file);
            boolean closed3 = false;
            try {
                FileInputStream fileInputStream = (FileInputStream) closeable3;
                // The whole buffer is compared even after a short read or end of stream, but
                // positions the read did not fill still hold the fill byte from before, so only
                // bytes that differ on disk cause a mismatch.
                int read = fileInputStream.read(buffer);
                boolean mismatch = false;
                for (int index = 0; index < buffer.length; index++) {
                    if (buffer[index] != fillByte) {
                        mismatch = true;
                        break;
                    }
                }
                if (mismatch) {
                    // VerifyError is an Error, not an Exception, yet the Throwable catch below
                    // still closes the stream and rethrows it.
                    throw new VerifyError();
                }
                // Reading continues until read returns 0 or -1; a zero-length file never enters
                // the write loops, reads -1 at once, passes the check and is deleted.
                while (read > 0) {
                    read = fileInputStream.read(buffer);
                    mismatch = false;
                    for (int index = 0; index < buffer.length; index++) {
                        if (buffer[index] != fillByte) {
                            mismatch = true;
                            break;
                        }
                    }
                    if (mismatch) {
                        throw new VerifyError();
                    }
                }
            } catch (Throwable e) {
                closed3 = true;
                if (closeable3 != null) {
                    CloseableKt.closeFinally(closeable3, e);
                }
                throw e;
            } finally {
                if (closeable3 != null && !closed3) {
                    closeable3.close();
                }
            }
            // Last pass: overwrite with zeros again before deleting
            ArraysKt.fill(buffer, zero, 0, buffer.length);
            position.element = 0L;
            Closeable closeable4 = FileStreams.openOutputStream(file);
            boolean closed4 = false;
            try {
                FileOutputStream fileOutputStream3 = (FileOutputStream) closeable4;
                while (position.element < fileSize) {
                    fileOutputStream3.write(buffer, 0, (int) Math.min(buffer.length, fileSize - position.element));
                    position.element += buffer.length;
                }
                fileOutputStream3.flush();
            } catch (Throwable e) {
                closed4 = true;
                if (closeable4 != null) {
                    CloseableKt.closeFinally(closeable4, e);
                }
                throw e;
            } finally {
                if (closeable4 != null && !closed4) {
                    closeable4.close();
                }
            }
            // A failed delete after all passes surfaces as SecurityException, which the per-file
            // loop counts as a failure.
            if (!file.delete()) {
                throw new SecurityException();
            }
            return;
        }
        throw new FileNotFoundException();
    }

    private final void secureDeleteAll(List<? extends Uri> lst) {
        // Null or empty input ends the activity at once with RESULT_OK and shows no dialog or
        // toast.
        if (lst == null || lst.isEmpty()) {
            setResult(AppActivity.RESULT_OK);
            finish();
            return;
        }
        Dialogs.INSTANCE.prepare();
        CustomProgressDialog progressDlg = new CustomProgressDialog();
        progressDlg.setStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled by the user; its determinate horizontal bar is driven by
        // DeleteFilesAction through setMax and setProgress.
        progressDlg.setCancelable(false);
        progressDlg.setIndeterminate(false);
        progressDlg.setTitle(R.string.secureDeleteTitle);
        progressDlg.setOnDismiss(new DismissListener());
        progressDlg.setTask(new DeleteFilesAction(lst));
        new ProgressDialogs.Launcher(progressDlg).show();
    }

    /**
     * Reads the MediaStore data column of the first row; a null URI throws FileNotFoundException,
     * and the cursor is closed whether or not reading succeeds.
     */
    private final File uriToFile(Uri uri) throws Throwable {
        if (uri != null) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            try {
                int col = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return new File(cursor.getString(col));
            } finally {
                cursor.close();
            }
        }
        throw new FileNotFoundException();
    }

    private final class DismissListener extends Lambda implements Function1 {
        DismissListener() {
            super(1);
        }

        @Override
        public Object invoke(Object object) {
            invoke((DialogInterface) object);
            return Unit.INSTANCE;
        }

        /**
         * Errors from setResult or finish are logged instead of escaping the dismiss callback.
         */
        public final void invoke(DialogInterface it) {
            try {
                SecureDeleteActivity.this.setResult(AppActivity.RESULT_OK);
                SecureDeleteActivity.this.finish();
            } catch (Exception e) {
                Logger.error(it, "Error", e);
            }
        }
    }

    private final class DeleteFilesAction extends Lambda implements Function1 {
        private final List<? extends Uri> files;

        DeleteFilesAction(List<? extends Uri> files) {
            super(1);
            this.files = files;
        }

        @Override
        public Object invoke(Object object) {
            invoke((CustomProgressDialog.Progress) object);
            return Unit.INSTANCE;
        }

        /**
         * Files are handled in list order and a failure in one does not stop the rest; progress
         * only advances for deleted files, so with three URIs where the second fails the bar ends
         * at 2 of 3 and the failure toast is shown.
         */
        public final void invoke(CustomProgressDialog.Progress data) {
            data.setMax(files.size());
            data.setProgress(0);
            Ref.BooleanRef success = new Ref.BooleanRef();
            success.element = true;
            for (Uri uri : files) {
                try {
                    File file = SecureDeleteActivity.access$uriToFile(SecureDeleteActivity.this, uri);
                    data.setMessage(SecureDeleteActivity.this.getString(R.string.secureDeleteMessage, file.getName()));
                    SecureDeleteActivity.access$secureDelete(SecureDeleteActivity.this, file);
                    // Asks the media scanner to rescan the now-removed path so its media store
                    // entry can be updated.
                    MediaScannerConnection.scanFile(SecureDeleteActivity.this, new String[]{file.getAbsolutePath()}, null, null);
                    // Each file adds a fixed 300 ms pause after its deletion and scan request.
                    SystemClock.sleep(300);
                    data.setProgress(data.getProgress() + 1);
                } catch (Throwable e) {
                    Logger.error(data, "Error on delete: ", e);
                    success.element = false;
                }
            }
            // The result is posted to the UI thread, sharing the success flag through the
            // BooleanRef so the toast reflects the whole loop.
            UiThreads.runOnUiThread(SecureDeleteActivity.this, new ShowResultAction(success));
        }

        /**
         * Shows the plural success toast sized by the number of URIs, or a single failure toast,
         * then sets RESULT_OK and finishes whatever the outcome.
         */
        private final class ShowResultAction extends Lambda implements Function0 {
            private final Ref.BooleanRef success;

            ShowResultAction(Ref.BooleanRef success) {
                super(0);
                this.success = success;
            }

            @Override
            public Object invoke() {
                showResult();
                return Unit.INSTANCE;
            }

            public final void showResult() {
                if (success.element) {
                    Toast.makeText(SecureDeleteActivity.this, SecureDeleteActivity.this.getResources().getQuantityText(R.plurals.secureDeleteSuccess, files.size()), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SecureDeleteActivity.this, R.string.secureDeleteFailed, Toast.LENGTH_LONG).show();
                }
                SecureDeleteActivity.this.setResult(AppActivity.RESULT_OK);
                SecureDeleteActivity.this.finish();
            }
        }
    }
}
