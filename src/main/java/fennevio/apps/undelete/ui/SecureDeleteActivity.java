package fennevio.apps.undelete.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.Toast;

import c.a.d_2;
import c.a.i;
import c.e.b.t;
import c.m;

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

import tiny.lib.core.android.Logger;
import tiny.lib.core.android.UiThreads;
import tiny.lib.core.android.dialogs.Dialogs;
import tiny.lib.core.android.dialogs.ProgressDialogs;
import tiny.lib.core.android.dialogs.ProgressDialogs.CustomProgressDialog;
import tiny.lib.misc.app.AppActivity;
import tiny.lib.misc.app.ExActivity;

public final class SecureDeleteActivity extends ExActivity {
    public static final File access$uriToFile(SecureDeleteActivity $receiver, Uri uri) throws Throwable {
        return $receiver.uriToFile(uri);
    }

    public static final void access$secureDelete(SecureDeleteActivity $receiver, File file) throws Throwable {
        $receiver.secureDelete(file);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        String str;
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            str = intent.getAction();
        } else {
            str = null;
        }
        if (str != null) {
            switch (str) {
                case "android.intent.action.SEND":
                    secureDeleteAll(i.a(getIntent().getParcelableExtra("android.intent.extra.STREAM")));
                    return;
                case "android.intent.action.SEND_MULTIPLE":
                    secureDeleteAll((List) getIntent().getParcelableArrayListExtra("android.intent.extra.STREAM"));
                    return;
                default:
                    return;
            }
        }
    }

    private final void secureDelete(File file) throws Throwable {
        try {
            FileType type = FileType.fromFileName(file.getName());
            Answers.getInstance().logCustom(new CustomEvent("Secure Delete").putCustomAttribute("Type", type.name()).putCustomAttribute("Category", FileType.FileTypeCompanion.getCategoryName(type.category)));
        } catch (Exception e) {
            Logger.error(this, "Error", e);
        }
        Random rand = new Random();
        if (file.exists()) {
            long fileSize = file.length();
            byte[] buffer = new byte[8192];
            byte b = 0;
            // First pass: overwrite the whole file with zeros
            d_2.a(buffer, b, 0, 0, 6, null);
            t.c_2 position = new t.c_2();
            position.a = 0L;
            Closeable closeable = FileStreams.openOutputStream(file);
            boolean closed = false;
            try {
                FileOutputStream fileOutputStream = (FileOutputStream) closeable;
                while (position.a < fileSize) {
                    fileOutputStream.write(buffer, 0, (int) Math.min(8192L, fileSize - position.a));
                    position.a += 8192;
                }
                fileOutputStream.flush();
            } catch (Throwable e) {
                closed = true;
                if (closeable != null) {
                    c.c.b_2.a(closeable, e);
                }
                throw e;
            } finally {
                if (closeable != null && !closed) {
                    closeable.close();
                }
            }
            // Second pass: overwrite with a random fill byte
            int fillByteInt = rand.nextInt(256) & 255;
            byte fillByte = (byte) fillByteInt;
            d_2.a(buffer, fillByte, 0, 0, 6, null);
            position.a = 0L;
            Closeable closeable2 = FileStreams.openOutputStream(file);
            boolean closed2 = false;
            try {
                FileOutputStream fileOutputStream2 = (FileOutputStream) closeable2;
                while (position.a < fileSize) {
                    fileOutputStream2.write(buffer, 0, (int) Math.min(8192L, fileSize - position.a));
                    position.a += 8192;
                }
                fileOutputStream2.flush();
            } catch (Throwable e) {
                closed2 = true;
                if (closeable2 != null) {
                    c.c.b_2.a(closeable2, e);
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
                int read = fileInputStream.read(buffer);
                boolean mismatch = false;
                for (int index = 0; index < buffer.length; index++) {
                    if (buffer[index] != fillByte) {
                        mismatch = true;
                        break;
                    }
                }
                if (mismatch) {
                    throw new VerifyError();
                }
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
                    c.c.b_2.a(closeable3, e);
                }
                throw e;
            } finally {
                if (closeable3 != null && !closed3) {
                    closeable3.close();
                }
            }
            // Last pass: overwrite with zeros again before deleting
            d_2.a(buffer, b, 0, 0, 6, null);
            position.a = 0L;
            Closeable closeable4 = FileStreams.openOutputStream(file);
            boolean closed4 = false;
            try {
                FileOutputStream fileOutputStream3 = (FileOutputStream) closeable4;
                while (position.a < fileSize) {
                    fileOutputStream3.write(buffer, 0, (int) Math.min(8192L, fileSize - position.a));
                    position.a += 8192;
                }
                fileOutputStream3.flush();
            } catch (Throwable e) {
                closed4 = true;
                if (closeable4 != null) {
                    c.c.b_2.a(closeable4, e);
                }
                throw e;
            } finally {
                if (closeable4 != null && !closed4) {
                    closeable4.close();
                }
            }
            if (!file.delete()) {
                throw new SecurityException();
            }
            return;
        }
        throw new FileNotFoundException();
    }

    private final void secureDeleteAll(List<? extends Uri> lst) {
        if (lst == null || lst.isEmpty()) {
            setResult(AppActivity.RESULT_OK);
            finish();
            return;
        }
        Dialogs.INSTANCE.prepare();
        CustomProgressDialog progressDlg = new CustomProgressDialog();
        progressDlg.setStyle(1);
        progressDlg.setCancelable(false);
        progressDlg.setIndeterminate(false);
        progressDlg.setTitle(R.string.secureDeleteTitle);
        progressDlg.setOnDismiss(new DismissListener());
        progressDlg.setTask(new DeleteFilesAction(lst));
        new ProgressDialogs.Launcher(progressDlg).show();
    }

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

    private final class DismissListener extends c.e.b.m implements c.e.a.b_2 {
        DismissListener() {
            super(1);
        }

        @Override
        public Object a(Object object) {
            invoke((DialogInterface) object);
            return m.a;
        }

        public final void invoke(DialogInterface it) {
            try {
                SecureDeleteActivity.this.setResult(AppActivity.RESULT_OK);
                SecureDeleteActivity.this.finish();
            } catch (Exception e) {
                Logger.error(it, "Error", e);
            }
        }
    }

    private final class DeleteFilesAction extends c.e.b.m implements c.e.a.b_2 {
        private final List<? extends Uri> files;

        DeleteFilesAction(List<? extends Uri> files) {
            super(1);
            this.files = files;
        }

        @Override
        public Object a(Object object) {
            invoke((CustomProgressDialog.Progress) object);
            return m.a;
        }

        public final void invoke(CustomProgressDialog.Progress data) {
            data.setMax(files.size());
            data.setProgress(0);
            t.a_2 success = new t.a_2();
            success.a = true;
            for (Uri uri : files) {
                try {
                    File file = SecureDeleteActivity.access$uriToFile(SecureDeleteActivity.this, uri);
                    data.setMessage(SecureDeleteActivity.this.getString(R.string.secureDeleteMessage, file.getName()));
                    SecureDeleteActivity.access$secureDelete(SecureDeleteActivity.this, file);
                    MediaScannerConnection.scanFile(SecureDeleteActivity.this, new String[]{file.getAbsolutePath()}, null, null);
                    SystemClock.sleep(300);
                    data.setProgress(data.getProgress() + 1);
                } catch (Throwable e) {
                    Logger.error(data, "Error on delete: ", e);
                    success.a = false;
                }
            }
            UiThreads.runOnUiThread(SecureDeleteActivity.this, new ShowResultAction(success));
        }

        private final class ShowResultAction extends c.e.b.m implements c.e.a.a_2 {
            private final t.a_2 success;

            ShowResultAction(t.a_2 success) {
                super(0);
                this.success = success;
            }

            @Override
            public Object a() {
                showResult();
                return m.a;
            }

            public final void showResult() {
                if (success.a) {
                    Toast.makeText(SecureDeleteActivity.this, SecureDeleteActivity.this.getResources().getQuantityText(R.plurals.secureDeleteSuccess, files.size()), 1).show();
                } else {
                    Toast.makeText(SecureDeleteActivity.this, R.string.secureDeleteFailed, 1).show();
                }
                SecureDeleteActivity.this.setResult(AppActivity.RESULT_OK);
                SecureDeleteActivity.this.finish();
            }
        }
    }
}
