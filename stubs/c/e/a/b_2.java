// Stand-in for the shrunk name of kotlin.jvm.functions.Function1.
package c.e.a;

public interface b_2<P, R> {
    R a(P p);
}
