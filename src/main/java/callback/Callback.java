/*
 * Observer of repeated updates, such as the link controller's status changes.
 */
package callback;

public interface Callback<T> {
    void invoke(T value);
}
