/*
 * Declares an operation that produces an object from a Provider, whose provide method yields a
 * value.
 */
package mapping;

public interface Mapper
{
    Object apply(Provider provider);

    interface Provider
    {
        Object provide();
    }
}
