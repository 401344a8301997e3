/*
 * Single-method callback interface that hands a ServiceResolver to its implementer.
 */
package app.callbacks;

public interface ResultCallback {
    void onResult(final ServiceResolver resolver);
}
