// Stand-in for the shrunk name of kotlin.jvm.internal.PropertyReference1Impl: hands on to the real kotlin-stdlib.
package c.e.b;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KDeclarationContainer;

public class s extends PropertyReference1Impl implements c.h.g {
    public s(final KDeclarationContainer owner, final String name, final String signature) {
        super(owner, name, signature);
    }
}
