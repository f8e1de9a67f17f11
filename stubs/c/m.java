// Stand-in for the shrunk name of kotlin.Unit: the one value of the type c.m.
package c;

public final class m {
    public static final m a = new m();

    private m() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
