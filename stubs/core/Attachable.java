/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in app/plugin (the axis range handlers): handlers that act while attached.
 */
package core;

public interface Attachable
{
    /** Applies pending changes to what the handler is attached to. */
    void flush();
}
