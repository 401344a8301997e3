/*
 * Draws a range of a float buffer on a canvas with one paint, choosing the primitive type.
 */
package app.render;

public interface DrawStrategy {
    void draw(RenderCanvas canvas, PaintSource paint, float[] buffer, int offset, int length);
}
