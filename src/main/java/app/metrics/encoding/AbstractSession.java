/*
 * Abstract base class with no members, for session types to extend.
 */
package app.metrics.encoding;

public abstract class AbstractSession {
}
