/*
 * Lists by name the plain files in the folder given in the path extra. Tapping a file wraps it as
 * a RootFileItem, adds it to the shared Prefs instance and opens PreviewActivity for it. The file
 * list and the name list are built in the same order, so a tapped position indexes both.
 */
package fennevio.apps.undelete.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fennevio.apps.undelete.storage.RootFileItem;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tiny.lib.core.app.Intents;
import tiny.lib.misc.app.ExActivity;

/**
 * Lists the files of a folder (where files were saved); a tap previews that file.
 */
public final class FSListActivity extends ExActivity {
    public static final CompanionObject Companion = new CompanionObject();

    static final String EXTRA_PATH = "path";

    public static final class CompanionObject {
        public final Intent createIntent(final String path) {
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
            // activity.
            return Intents.create(FSListActivity.class, null, 1, null).putExtra(EXTRA_PATH, path).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        private CompanionObject() {
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra(EXTRA_PATH);
        setTitle(path);
        // listFiles returns null when the path is not a readable directory; the screen then shows
        // an empty list.
        final File[] found = new File(path).listFiles(File::isFile);
        final List<File> files = found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
        final List<String> names = new ArrayList<>();
        for (final File file : files) {
            names.add(file.getName());
        }
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            final RootFileItem item = new RootFileItem(files.get(position));
            AppUtils.Prefs.getInstance().addFile(item);
            // The preview gets a volume whose two paths are both the folder, with type fuse.
            startActivity(PreviewActivity.Companion.createIntent(item, new StorageVolume(path, path, "fuse"), false));
        });
        setContentView(list);
    }
}
