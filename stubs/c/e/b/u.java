// Stand-in for the shrunk name of kotlin.jvm.internal.Reflection: hands on to the real kotlin-stdlib.
package c.e.b;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class u {
    /** getOrCreateKotlinClass */
    public static KClass a(final Class type) {
        return Reflection.getOrCreateKotlinClass(type);
    }

    /** property1 */
    public static c.h.g a(final s property) {
        return (c.h.g) Reflection.property1(property);
    }

    /** mutableProperty1 */
    public static c.h.g a(final p property) {
        return (c.h.g) Reflection.mutableProperty1(property);
    }

    private u() {
    }
}
