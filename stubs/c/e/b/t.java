// Stand-in for the shrunk name of kotlin.jvm.internal.Ref: mutable holders a lambda can write to.
package c.e.b;

public final class t {
    /** BooleanRef */
    public static final class a_2 {
        public boolean a;
    }

    /** LongRef */
    public static final class c_2 {
        public long a;
    }

    private t() {
    }
}
