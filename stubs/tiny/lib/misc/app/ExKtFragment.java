// Stand-in for tiny.lib's fragment base: inflates the layout its ContentLayout / LayoutName
// annotation names.
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.annotations.Layouts;

public class ExKtFragment extends Fragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(Layouts.of(inflater.getContext(), getClass()), container, false);
    }
}
