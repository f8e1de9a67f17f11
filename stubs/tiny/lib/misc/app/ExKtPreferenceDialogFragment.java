// Stand-in for tiny.lib's preference dialog: a DialogFragment whose content is the preferences
// xml that its @PreferencesXml annotation names, shown by a child PreferenceFragment.
package tiny.lib.misc.app;

import android.app.DialogFragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tiny.lib.misc.annotations.PreferencesXml;

public abstract class ExKtPreferenceDialogFragment extends DialogFragment {
    private static final String ARG_XML = "preferencesXml";

    private final int containerId = View.generateViewId();
    private PreferenceFragment preferences;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String resource = getClass().getAnnotation(PreferencesXml.class).resource();
        final String name = resource.substring(resource.lastIndexOf('.') + 1);
        final Bundle arguments = new Bundle();
        arguments.putInt(ARG_XML, getResources().getIdentifier(name, "xml", getActivity().getPackageName()));
        preferences = new Content();
        preferences.setArguments(arguments);
        getChildFragmentManager().beginTransaction().add(containerId, preferences).commit();
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(containerId);
        return frame;
    }

    public final Preference findPreference(final CharSequence key) {
        return preferences.findPreference(key);
    }

    public static final class Content extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(getArguments().getInt(ARG_XML));
        }
    }
}
