/*
 * Maps an integer index to a double value, a contract RangeList inherits.
 */
package range;

public interface ValueMapper
{
    double valueAt(int index);
}
