/*
 * Describes a value that is computed on first request and can report whether that computation has
 * already happened.
 */
package kotlin.core;

public interface Lazy {
    /**
     * Gets the lazily initialized value of the current Lazy instance.
     */
    Object getValue();

    /**
     * Returns `true` if a value for this Lazy instance has been already initialized, and `false` otherwise.
     */
    boolean isInitialized();
}
