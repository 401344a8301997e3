/*
 * Lets a type report whether its lower and upper ends are inclusive.
 */
package range;

public interface Boundable
{
    boolean isMinInclusive();

    boolean isMaxInclusive();
}
