/*
 * Zero-argument supplier that returns an untyped Object from get.
 */
package app.util.functional;

public interface ValueSupplier {
	Object get();
}
