package app.graphics.geometry;

/**
 * Various utility methods used for geometry-related calculations
 */
public abstract class GeometryUtils
{
    /**
     * Computes the cross product for two vectors
     *
     * (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1)
     */
    private static float crossProduct(
            float x1, float y1,
            float x2, float y2,
            float x3, float y3 )
    {
        return
                ( x2 - x1 ) * ( y3 - y1 )
                        - ( y2 - y1 ) * ( x3 - x1 );
    }

    /**
     * Computes Pythagoras theorem for a triangle
     * with a right angle between the x and y axis
     */
    public static float distance(
            float x1, float y1,
            float x2, float y2 )
    {
        float deltaX = x1 - x2;
        float deltaY = y1 - y2;

        return
                (float)
                        Math.sqrt(
                                deltaX * deltaX +
                                        deltaY * deltaY );
    }

    /**
     * Computes the distance between a point and line
     */
    public static float pointToLineDistance(
            float px, float py,
            float x1, float y1,
            float x2, float y2 )
    {
        return Math.abs(
                crossProduct( x1, y1, x2, y2, px, py ) /
                        distance( x1, y1, x2, y2 ) );
    }

    /**
     * Computes the dot product of two vectors
     *
     * (x2 - x1) * (x3 - x2) + (y2 - y1) * (y3 - y2)
     */
    private static float dotProduct(
            float x1, float y1,
            float x2, float y2,
            float x3, float y3 )
    {
        return
                ( x2 - x1 ) * ( x3 - x2 ) +
                        ( y2 - y1 ) * ( y3 - y2 );
    }

    /**
     * Computes the minimum distance between a point and a line segment
     *
     * @param px
     * The point part of the point-line comparison
     *
     * @param py
     * The point part of the point-line comparison
     *
     * @param x1
     * The start coordinate of the segment line
     *
     * @param y1
     * The start coordinate of the segment line
     *
     * @param x2
     * The end coordinate of the segment line
     *
     * @param y2
     * The end coordinate of the segment line
     *
     * @return Returns the minimum distance between a point
     * and a line segment
     */
    public static float pointToSegmentDistance(
            float px, float py,
            float x1, float y1,
            float x2, float y2 )
    {
        if ( dotProduct( x1, y1, x2, y2, px, py ) > 0 )
        {
            return
                    distance(
                            x2, y2,
                            px, py );
        }

        if ( dotProduct( x2, y2, x1, y1, px, py ) > 0 )
        {
            return
                    distance(
                            x1, y1,
                            px, py );
        }

        return
                pointToLineDistance(
                        px, py,
                        x1, y1,
                        x2, y2 );
    }

    /**
     * Returns a boolean value indicating whether a specified point
     * is enclosed within the bounds of a rectangle
     */
    public static boolean isPointInRect(
            float px, float py,
            float x1, float y1,
            float x2, float y2 )
    {
        return
                px >= x1 && px <= x2 &&
                        py >= y1 && py <= y2;
    }
}
