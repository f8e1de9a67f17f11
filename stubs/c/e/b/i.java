// Stand-in for the shrunk name of kotlin.jvm.internal.DefaultConstructorMarker.
package c.e.b;

public final class i {
    private i() {
    }
}
