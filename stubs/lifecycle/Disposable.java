/*
 * Stand-in for the chart library's disposable contract (the library is served by no registry).
 */
package lifecycle;

public interface Disposable
{
    /** Releases what the object holds (paints, bitmaps, native handles). */
    void dispose();
}
