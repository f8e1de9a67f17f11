// Stand-in for the shrunk name of kotlin.Unit: hands on to the real kotlin-stdlib.
package c;

import kotlin.Unit;

public final class m {
    public static final Unit a = Unit.INSTANCE;

    private m() {
    }
}
