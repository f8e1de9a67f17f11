// Stand-in for the shrunk name of kotlin.properties.Delegates: hands on to the real kotlin-stdlib.
package c.f;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;

public final class a_2 {
    public static final a_2 a = new a_2();

    /** notNull: reading before the first write throws IllegalStateException. */
    public final <T> d_2<Object, T> a() {
        final ReadWriteProperty<Object, T> delegate = Delegates.INSTANCE.notNull();
        return new d_2<Object, T>() {
            @Override
            public T a(final Object thisRef, final c.h.g property) {
                return delegate.getValue(thisRef, property);
            }

            @Override
            public void a(final Object thisRef, final c.h.g property, final T value) {
                delegate.setValue(thisRef, property, value);
            }
        };
    }

    private a_2() {
    }
}
