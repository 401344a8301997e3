/*
 * Callback that receives a ValueSupplier rather than a plain value.
 */
package app.util.functional;

public interface ValueConsumer {
	void accept( ValueSupplier valuesupplier );
}
