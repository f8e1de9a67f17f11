// Stand-in for tiny.lib's activity base: an AppCompat activity.
package tiny.lib.misc.app;

import android.support.v7.app.AppCompatActivity;

public class AppActivity extends AppCompatActivity {
}
