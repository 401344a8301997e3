package geometry;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Maps detector coordinates through a Matrix, changing the given objects in place.
 */
public final class MatrixUtils {

    /** Replaces the rect by the bounds of its mapped corners. */
    public static void transformRect(Rect rect, Matrix matrix) {
        RectF mapped = new RectF(rect);
        matrix.mapRect(mapped);
        mapped.round(rect);
    }

    public static void transformPoints(Point[] points, Matrix matrix) {
        float[] coords = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            coords[i * 2] = points[i].x;
            coords[i * 2 + 1] = points[i].y;
        }
        matrix.mapPoints(coords);
        for (int i = 0; i < points.length; i++) {
            points[i].set(Math.round(coords[i * 2]), Math.round(coords[i * 2 + 1]));
        }
    }
}
