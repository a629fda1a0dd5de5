/*
 * Compares elapsed wall-clock milliseconds with a duration. Subclasses such as BombEffect override
 * isExpired to act once the time is up.
 */
package gamecore;

/**
 * Times a duration from its last start; a disabled timer never expires.
 */
public class FrameTimer {
    /**
     * Set at construction, so a timer counts even before start.
     */
    private long startTime = System.currentTimeMillis();
    private long duration;
    private boolean enabled = true;

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void start() {
        this.startTime = System.currentTimeMillis();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Each call restarts the count.
        this.start();
    }

    public boolean isExpired() {
        // With duration 0 an enabled timer is expired at once.
        return this.enabled && System.currentTimeMillis() - this.startTime >= this.duration;
    }
}
