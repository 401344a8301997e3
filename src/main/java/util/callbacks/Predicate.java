/*
 * Yes-or-no test on a single value typed as Object.
 */
package util.callbacks;

public interface Predicate {
    boolean test(Object value);
}
