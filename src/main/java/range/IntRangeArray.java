/*
 * RangeList variant that exposes its values as an int array through getData.
 */
package range;

public interface IntRangeArray extends RangeList
{
    int[] getData();
}
