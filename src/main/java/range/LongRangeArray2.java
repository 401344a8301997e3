/*
 * Declares the same getData as LongRangeArray but is a separate type, so neither can stand in for
 * the other.
 */
package range;

public interface LongRangeArray2 extends RangeList
{
    long[] getData();
}
