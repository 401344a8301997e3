/*
 * Shared stateless instances of each DrawStrategy, one per primitive kind, so callers can choose a
 * canvas draw call as a value.
 */
package app.render;

public abstract class DrawOps {
    public static final DrawStrategy pointsOp = new PointsDrawOp();
    public static final DrawStrategy trianglesOp = new TrianglesDrawOp();
    public static final DrawStrategy verticesOp = new VerticesDrawOp();
    public static final DrawStrategy quadsOp = new QuadsDrawOp();
    public static final DrawStrategy linesOp = new LinesDrawOp();
}
