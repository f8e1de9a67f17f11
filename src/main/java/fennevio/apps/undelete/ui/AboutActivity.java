/*
 * Shows the about text in a single TextView, with this app's installed version name put into the
 * string resource.
 */
package fennevio.apps.undelete.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import fennevio.apps.undelete.R;

import tiny.lib.misc.app.AppActivity;

/**
 * The app's version and what it does.
 */
public final class AboutActivity extends AppActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be found, the text shows ? as the version.
            version = "?";
        }
        final TextView text = new TextView(this);
        text.setText(getString(R.string.about_text, version));
        setContentView(text);
    }
}
