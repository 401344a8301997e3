package app.common;

/**
 * Holds the metrics of a display.
 */
public interface MetricsProvider {
}
