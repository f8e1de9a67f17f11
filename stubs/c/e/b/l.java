// Stand-in for the shrunk name of kotlin.jvm.internal.Intrinsics: hands on to the real kotlin-stdlib.
package c.e.b;

import kotlin.jvm.internal.Intrinsics;

public final class l {
    /** areEqual */
    public static boolean a(final Object first, final Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** checkExpressionValueIsNotNull */
    public static void a(final Object value, final String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** checkParameterIsNotNull */
    public static void b(final Object value, final String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /** throwNpe */
    public static void a() {
        Intrinsics.throwNpe();
    }

    private l() {
    }
}
