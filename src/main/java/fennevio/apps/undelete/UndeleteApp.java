package fennevio.apps.undelete;

import tiny.lib.kt.ext.ex.ExApplication;

/**
 * The application.
 */
public final class UndeleteApp extends ExApplication {
}
