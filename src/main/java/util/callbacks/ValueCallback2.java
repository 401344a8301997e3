/*
 * Callback that receives a single value typed as Object.
 */
package util.callbacks;

public interface ValueCallback2 {
    void accept(Object val);
}
