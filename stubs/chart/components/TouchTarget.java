/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: receivers of surface touches.
 */
package chart.components;

public interface TouchTarget
{
    void onTouchEvent(TouchEvent evt);

    void onTouchIntercept(TouchEvent evt);
}
