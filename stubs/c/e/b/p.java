// Stand-in for the shrunk name of kotlin.jvm.internal.MutablePropertyReference1Impl: hands on to the real kotlin-stdlib.
package c.e.b;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KDeclarationContainer;

public class p extends MutablePropertyReference1Impl implements c.h.g {
    public p(final KDeclarationContainer owner, final String name, final String signature) {
        super(owner, name, signature);
    }
}
