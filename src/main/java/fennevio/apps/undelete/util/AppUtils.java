package fennevio.apps.undelete.util;

import fennevio.apps.undelete.service.RootService;

public final class AppUtils {
    /**
     * The app's shared state.
     */
    public static final class Prefs {
        private static final Prefs instance = new Prefs();

        private final RootService service = new RootService();

        public static Prefs getInstance() {
            return instance;
        }

        public final RootService getService() {
            return this.service;
        }

        private Prefs() {
        }
    }

    private AppUtils() {
    }
}
