/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in app/plugin (the axis range handlers): when a handler updates an axis range.
 */
package label;

public enum UpdateMode
{
    Once,
    Always
}
