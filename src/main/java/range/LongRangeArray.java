/*
 * RangeList variant that exposes its values as a long array through getData.
 */
package range;

public interface LongRangeArray extends RangeList
{
    long[] getData();
}
