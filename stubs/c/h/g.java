// Stand-in for the shrunk name of kotlin.reflect.KProperty.
package c.h;

import kotlin.reflect.KProperty;

public interface g extends KProperty {
}
