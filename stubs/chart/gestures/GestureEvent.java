/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: a recognised gesture; no caller reads a member of it.
 */
package chart.gestures;

public class GestureEvent
{
}
