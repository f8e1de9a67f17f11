/*
 * Checks how registry entries resolve against installed packages: an entry whose app is present
 * takes its own label and summary, a missing app gets the missing description, and a missing
 * provider keeps its own texts.
 */
package fennevio.apps.undelete.storage.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import fennevio.apps.undelete.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataRegistryTest {
    @Test
    public void resolvesInstalledAndMissingApps() {
        // Robolectric's shadow package manager installs a fake contacts provider package, the only
        // package the test adds.
        final Context context = RuntimeEnvironment.getApplication();
        final PackageInfo contacts = new PackageInfo();
        contacts.packageName = "com.android.providers.contacts";
        contacts.versionName = "15";
        contacts.applicationInfo = new ApplicationInfo();
        contacts.applicationInfo.packageName = contacts.packageName;
        contacts.applicationInfo.nonLocalizedLabel = "Contacts Storage";
        shadowOf(context.getPackageManager()).installPackage(contacts);

        // The test relies on entry order: call logs at 0, SMS at 1, WhatsApp at 2.
        final AppDataApplication[] entries = AppDataRegistry.instance.getEntries();
        final AppDataApplication callLogs = entries[0];
        // With the contacts provider present, the call-log entry resolves and reports installed.
        assertTrue(callLogs.resolve(context));
        assertTrue(callLogs.isInstalled());
        assertEquals(context.getString(R.string.appDataCallLogs), callLogs.getLabel());
        assertEquals(context.getString(R.string.appDataCallLogsSummary), callLogs.getDescription());
        assertNotNull(callLogs.getIcon());

        final AppDataApplication whatsapp = entries[2];
        // No WhatsApp package is installed, so resolve returns false; the label stays and the
        // description switches to the missing text.
        assertFalse(whatsapp.resolve(context));
        assertFalse(whatsapp.isInstalled());
        assertEquals(context.getString(R.string.appDataWhatsapp), whatsapp.getLabel());
        assertEquals(context.getString(R.string.appMissingDescription), whatsapp.getDescription());
        // An icon is expected even for a missing app.
        assertNotNull(whatsapp.getIcon());

        // A missing provider keeps its own name and summary, with the not-found icon.
        final AppDataApplication sms = entries[1];
        assertFalse(sms.resolve(context));
        assertEquals(context.getString(R.string.appDataSMS), sms.getLabel());
        assertEquals(context.getString(R.string.appDataSMSSummary), sms.getDescription());
        assertNotNull(sms.getIcon());
    }
}
