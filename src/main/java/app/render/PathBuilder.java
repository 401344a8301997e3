/*
 * Fluent builder that starts at a point, adds painted segments and then finishes.
 */
package app.render;

public interface PathBuilder {
    PathBuilder moveTo(float x, float y);

    PathBuilder addSegment(PaintSource paint, float x, float y);

    void finish();
}
