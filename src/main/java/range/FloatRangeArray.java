/*
 * RangeList variant that exposes its values as a float array through getData.
 */
package range;

public interface FloatRangeArray extends RangeList
{
    float[] getData();
}
