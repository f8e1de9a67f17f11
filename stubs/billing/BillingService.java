// Stand-in for the app store's billing service: no store can be reached here, so nothing is ever
// owned and every purchase ends unpaid.
package billing;

import java.util.HashSet;
import java.util.Set;

public final class BillingService {
    private static final Set<String> owned = new HashSet<>();

    public static boolean isPurchased(final String sku) {
        return owned.contains(sku);
    }

    /** Starts a purchase; the store answers that it was not paid. */
    public static boolean purchase(final String sku) {
        return false;
    }

    private BillingService() {
    }
}
