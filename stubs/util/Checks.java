/*
 * Stand-in for the chart library's argument check (the library is served by no registry), written
 * from com/ixvevio/data/model/SciListUtil.
 */
package util;

public final class Checks
{
    /** Fails when {@code value} is null. */
    public static void check(Object value, String name)
    {
        if (value == null)
            throw new IllegalArgumentException(name + " must not be null");
    }
}
