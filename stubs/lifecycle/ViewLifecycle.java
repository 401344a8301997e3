/*
 * Stand-in for the chart library's redraw contract of a view (the library is served by no registry).
 */
package lifecycle;

public interface ViewLifecycle
{
    /** Asks for the view to be drawn again, from any thread. */
    void requestRedraw();
}
