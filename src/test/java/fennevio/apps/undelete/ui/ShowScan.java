/*
 * With no -Dvolume set, it writes a 100000-byte temporary image holding a 64x48 JPEG at offset 512
 * and a 32x32 PNG at 30001. It stores that path as volumeImage and starts the scan through
 * ScanActivityTest.launch. It then prints each page's category name and count, and each find's
 * name, formatted size and width x height.
 */
package fennevio.apps.undelete.ui;

import android.content.Context;
import android.support.v7.util.SortedList;

import fennevio.apps.undelete.TestImages;
import fennevio.apps.undelete.storage.DeletedFile;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.util.AppUtils;
import fennevio.apps.undelete.util.FormatUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Formatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the launcher screen on the disk image -Dvolume names (else on one it
 * makes), and prints what its pages show.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScan {
    @Test
    public void run() throws Exception {
        String volume = System.getProperty("volume");
        // An empty -Dvolume counts as unset.
        if (volume == null || volume.isEmpty()) {
            final File made = File.createTempFile("disk", ".img");
            Files.write(made.toPath(), TestImages.embed(100000, 512, TestImages.image("jpg", 64, 48), 30001, TestImages.image("png", 32, 32)));
            volume = made.getPath();
        }
        // Only volumeImage is stored; unlike ScanActivityTest.makeDisk, no upload folder is set,
        // as nothing here uploads.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("volumeImage", volume).commit();
        final ScanActivity activity = ScanActivityTest.launch();
        System.out.println("Scan of " + volume);
        for (int page = 0; page < AppUtils.Prefs.PAGE_CATEGORIES.length; page++) {
            final SortedList<DeletedFile> files = AppUtils.Prefs.getInstance().getPages().get(page).getFirst();
            System.out.println("[" + FileType.FileTypeCompanion.getCategoryName(AppUtils.Prefs.PAGE_CATEGORIES[page]) + "] " + files.size());
            for (int i = 0; i < files.size(); i++) {
                final DeletedFile file = files.get(i);
                System.out.println("  " + file.getName() + "  " + FormatUtils.formatSize(activity, new Formatter(), file.getSize(), false)
                        + "  " + file.getProperties().get(FileType.Property.WIDTH) + "x" + file.getProperties().get(FileType.Property.HEIGHT));
            }
        }
    }
}
