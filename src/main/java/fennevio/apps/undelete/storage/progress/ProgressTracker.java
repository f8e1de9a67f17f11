package fennevio.apps.undelete.storage.progress;

/**
 * Work done against a known total, as a percentage.
 */
public final class ProgressTracker {
    private final long total;
    private long done;

    public ProgressTracker(final long total, final long done) {
        this.total = total;
        this.done = done;
    }

    public final void advance(final long amount) {
        this.done += amount;
    }

    /** 0 to 100; work past the total counts as 100. */
    public final int getProgress() {
        return this.total <= 0 ? 100 : (int) Math.min(100L, this.done * 100L / this.total);
    }
}
