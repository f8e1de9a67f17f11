// Stand-in for the Kodein injection container (shrunk name): instances bound by type, looked up
// by type. The app's Application binds its instances at start.
package e.a.a;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final Map<Type, Object> bindings = new ConcurrentHashMap<>();

    /** The container. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** The instance bound to the type. */
    public final Object a(final Type type) {
        final Object instance = this.bindings.get(type);
        if (instance == null) {
            throw new IllegalStateException("Nothing bound to " + type);
        }
        return instance;
    }

    public final void bind(final Type type, final Object instance) {
        this.bindings.put(type, instance);
    }

    private a_2() {
    }
}
