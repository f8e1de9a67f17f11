/*
 * Shows a preference dialog with two choices, restore to file or restore to the system log, and
 * reports the chosen one through a callback. Each choice is a Preference held by a delegate and
 * read through a getter that passes the matching property descriptor from PROPERTIES.
 * onViewCreated attaches click listeners that invoke the current callback and then dismiss the
 * dialog. Callbacks start as no-op singletons and can be replaced through the setters; the
 * listeners read the field only when a click happens.
 */
package fennevio.apps.undelete.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import fennevio.apps.undelete.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import tiny.lib.kt.ext.app.Ex;
import tiny.lib.misc.annotations.PreferencesXml;
import tiny.lib.misc.app.ExKtPreferenceDialogFragment;

@PreferencesXml(resource = "R.xml.sms_restore_preferences")
public final class SmsExportSelectFragment extends ExKtPreferenceDialogFragment {
    public static final class Companion {
        public final String getTag() {
            return SmsExportSelectFragment.TAG;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion;

    /**
     * Assigned here and again in the static block, which runs after PROPERTIES and Companion are
     * set up.
     */
    private static String TAG = "SmsExportSelectFragment";

    private static final KProperty[] PROPERTIES;

    static {
        // Index 0 describes prefItemRestoreToFile and index 1 prefItemRestoreToSystemLog, and the
        // getters depend on this order.
        PROPERTIES = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmsExportSelectFragment.class), "prefItemRestoreToFile", "getPrefItemRestoreToFile()Landroid/preference/Preference;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SmsExportSelectFragment.class), "prefItemRestoreToSystemLog", "getPrefItemRestoreToSystemLog()Landroid/preference/Preference;"))};
        Companion = new SmsExportSelectFragment.Companion(null);
        TAG = "SmsExportSelectFragment";
    }

    /**
     * Static accessor for the same tag the Companion returns.
     */
    public static final String getTAG() {
        return TAG;
    }

    private final ReadOnlyProperty prefItemRestoreToFile = Ex.bindPreference(Ex.INSTANCE, null, false, false, 7, null);
    private final ReadOnlyProperty prefItemRestoreToSystemLog = Ex.bindPreference(Ex.INSTANCE, null, false, false, 7, null);
    /**
     * These defaults keep a click working when no callback was set, and the null checks in the
     * setters keep the fields from ever becoming null.
     */
    private Function0<Unit> onRestoreToFile = NoOpRestoreToFileCallback.INSTANCE;
    private Function0<Unit> onRestoreToSystemLog = NoOpRestoreToSystemLogCallback.INSTANCE;

    public final void setOnRestoreToFile(Function0<Unit> callback) {
        // Passing null fails right here rather than later, when a click invokes the callback.
        Intrinsics.checkParameterIsNotNull(callback, "<set-?>");
        this.onRestoreToFile = callback;
    }

    public final Function0<Unit> getOnRestoreToFile() {
        return this.onRestoreToFile;
    }

    public final void setOnRestoreToSystemLog(Function0<Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "<set-?>");
        this.onRestoreToSystemLog = callback;
    }

    public final Function0<Unit> getOnRestoreToSystemLog() {
        return this.onRestoreToSystemLog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getPrefItemRestoreToFile().setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference it) {
                // The callback runs before dismiss, while the dialog is still showing; returning
                // true marks the click as handled.
                SmsExportSelectFragment.this.getOnRestoreToFile().invoke();
                SmsExportSelectFragment.this.dismiss();
                return true;
            }
        });
        this.getPrefItemRestoreToSystemLog().setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference it) {
                SmsExportSelectFragment.this.getOnRestoreToSystemLog().invoke();
                SmsExportSelectFragment.this.dismiss();
                return true;
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.sms_restore_select_title);
        Intrinsics.checkExpressionValueIsNotNull(dialog, "dialog");
        return dialog;
    }

    public final Preference getPrefItemRestoreToFile() {
        return (Preference) prefItemRestoreToFile.getValue(this, PROPERTIES[0]);
    }

    public final Preference getPrefItemRestoreToSystemLog() {
        return (Preference) prefItemRestoreToSystemLog.getValue(this, PROPERTIES[1]);
    }
}
