/*
 * Builds, once in the static initializer, a fixed array of four AppDataApplication entries, and
 * exposes them along with the singleton instance. The two system providers (call log and SMS)
 * carry their own name and summary strings. The two messaging apps take their label and icon from
 * the package and carry a fallback name plus a missing-app description. Mask 256 gives every entry
 * the default accept-all predicate.
 */
package fennevio.apps.undelete.storage.appdata;

import fennevio.apps.undelete.R;

public final class AppDataRegistry {

    private static AppDataApplication[] entries;
    public static AppDataRegistry instance;

    static {
        new AppDataRegistry();
    }

    private AppDataRegistry() {
        AppDataRegistry.instance = this;

        // declare supported applications
        AppDataRegistry.entries = new AppDataApplication[]{
                new AppDataApplication(0, "com.android.providers.contacts", R.string.appDataCallLogs, R.string.appDataCallLogsSummary, 0, 0, 0, R.drawable.ic_app_not_found, null, 256, null),
                new AppDataApplication(1, "com.android.providers.telephony", R.string.appDataSMS, R.string.appDataSMSSummary, 0, 0, 0, R.drawable.ic_app_not_found, null, 256, null),
                new AppDataApplication(2, "com.whatsapp", 0, 0, 0, R.string.appDataWhatsapp, R.string.appMissingDescription, R.drawable.ic_app_not_found, null, 256, null),
                new AppDataApplication(3, "com.viber.voip", 0, 0, 0, R.string.appDataViber, R.string.appMissingDescription, R.drawable.ic_app_not_found, null, 256, null)
        };
    }

    public final AppDataApplication[] getEntries() {
        // Returns the static array itself, not a copy, so element changes are seen by every
        // caller.
        return entries;
    }
}
