/*
 * RangeList variant that exposes its values as a short array through getData.
 */
package range;

public interface ShortRangeArray extends RangeList
{
    short[] getData();
}
