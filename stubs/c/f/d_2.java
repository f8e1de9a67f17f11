// Stand-in for the shrunk name of kotlin.properties.ReadWriteProperty.
package c.f;

public interface d_2<T, V> {
    V a(T thisRef, c.h.g property);

    void a(T thisRef, c.h.g property, V value);
}
