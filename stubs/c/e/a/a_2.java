// Stand-in for the shrunk name of kotlin.jvm.functions.Function0.
package c.e.a;

public interface a_2<R> {
    R a();
}
