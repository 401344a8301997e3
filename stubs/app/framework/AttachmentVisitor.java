/*
 * Stand-in for the chart library's host of attachable items (the library is served by no registry):
 * tooltips and overlays add and remove themselves through it.
 */
package app.framework;

public interface AttachmentVisitor
{
    void attach(Object item);

    void detach(Object item);
}
