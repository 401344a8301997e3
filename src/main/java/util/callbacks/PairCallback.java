/*
 * Callback that receives two values at once, both typed as Object.
 */
package util.callbacks;

public interface PairCallback {
    void accept(Object first, Object second);
}
