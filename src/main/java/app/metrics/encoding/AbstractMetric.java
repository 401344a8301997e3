/*
 * Abstract base class with no members, for metric types to extend.
 */
package app.metrics.encoding;

public abstract class AbstractMetric {

}
