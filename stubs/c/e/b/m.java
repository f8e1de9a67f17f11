// Stand-in for the shrunk name of kotlin.jvm.internal.Lambda: hands on to the real kotlin-stdlib.
package c.e.b;

import kotlin.jvm.internal.Lambda;

public abstract class m extends Lambda<Object> {
    public m(final int arity) {
        super(arity);
    }
}
