// Stand-in for Kodein's generic type token (shrunk name): a subclass a_2<T> stands for T.
package e.a.a.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> implements h {
    @Override
    public final Type a() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
