/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: a boolean setting that tells a listener of changes.
 */
package chart.framework;

public interface BooleanProperty
{
    boolean get();

    void set(boolean value);
}
