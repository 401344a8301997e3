/*
 * One-shot result callback of the charger data layer: the repositories and managers deliver the
 * value of a finished request (null when it failed) through complete.
 */
package callback;

public interface DataListener<T> {
    void complete(T result);
}
