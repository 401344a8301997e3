/*
 * Paint handle for filled primitives such as quads, vertices and filled rectangles.
 */
package app.render;

public interface SolidPaint extends PaintSource {
}
