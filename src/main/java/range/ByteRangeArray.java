/*
 * RangeList variant that exposes its values as a byte array through getData.
 */
package range;

public interface ByteRangeArray extends RangeList
{
    byte[] getData();
}
