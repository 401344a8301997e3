/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in app/plugin (the axis range handlers): an update session; closing it ends the update.
 */
package core;

public interface Session extends AutoCloseable
{
    /** With auto-commit off, the changes take effect when the session closes. */
    void setAutoCommit(boolean autoCommit);

    @Override
    void close();
}
