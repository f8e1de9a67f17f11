// Stand-in for the shrunk name of kotlin.properties.ReadOnlyProperty.
package c.f;

public interface c_2<T, V> {
    V a(T thisRef, c.h.g property);
}
