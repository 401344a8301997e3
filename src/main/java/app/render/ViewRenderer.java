/*
 * Paintable that attaches to and detaches from a RenderView and receives its bounds as a size and
 * a pixel size.
 */
package app.render;

public interface ViewRenderer extends Paintable {
    void attach(RenderView view);

    void setBounds(int width, int height, int pixelWidth, int pixelHeight);

    void detach(RenderView view);
}
