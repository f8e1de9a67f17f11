// Stand-in for tiny.lib's size extensions.
package tiny.lib.kt.ext;

public final class SizeExtension {
    public static long megabytes(final int count) {
        return count * 1024L * 1024L;
    }

    private SizeExtension() {
    }
}
