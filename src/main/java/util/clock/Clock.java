package util.clock;

/**
 * Tells the time.
 */
public interface Clock {
    /**
     * @return The current time in milliseconds since the epoch.
     */
    long now();
}
