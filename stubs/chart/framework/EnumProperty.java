/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: an enum setting that tells a listener of changes.
 */
package chart.framework;

public interface EnumProperty
{
    void set(Object value);
}
