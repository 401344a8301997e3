/*
 * RangeList variant that exposes its values as a double array through getData.
 */
package range;

public interface DoubleRangeArray extends RangeList
{
    double[] getData();
}
