/*
 * Produces a value on demand, returned as a plain Object.
 */
package util.callbacks;

public interface Supplier {
    Object get();
}
