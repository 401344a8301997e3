/*
 * Paint handle that also exposes its stroke width and anti-aliasing flag, as taken by point, line,
 * triangle and outline draws.
 */
package app.render;

public interface AlphaPaint extends PaintSource {
    float getStrokeWidth();

    boolean isAntiAlias();
}
