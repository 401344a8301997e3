/*
 * Stand-in for the chart library's service lookup (the library is served by no registry).
 * A surface and each of its components hold one; a component's context falls back to its parent's.
 */
package app.services;

public interface ParentContext
{
    /** Registers {@code service} under {@code type}. */
    void register(Class type, Object service);

    /** The service registered under {@code type} here or in a parent context, or null. */
    <T> T getService(Class<T> type);
}
