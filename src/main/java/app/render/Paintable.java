/*
 * Anything that draws itself onto a canvas using paints from a renderer.
 */
package app.render;

public interface Paintable {
    void render(RenderCanvas canvas, Renderer renderer);
}
