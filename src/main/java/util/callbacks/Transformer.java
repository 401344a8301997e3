/*
 * Maps one value to another, both typed as Object.
 */
package util.callbacks;

public interface Transformer {
    Object apply(Object value);
}
