package app.graphics.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Clips a line to a rectangular frame using the
 * Cohen–Sutherland algorithm
 */
public final class LineClipper
{
    /**
     * Reference to the clipping area
     */
    public final RectF clipRect;

    /**
     * Creates a clipper for the given area
     *
     * @param clipRect
     * The clipping area used to verify that the line does not extend
     * outside the permitted area
     */
    public LineClipper(RectF clipRect)
    {
        this.clipRect = clipRect;
    }

    /**
     * Clips the segment against the clipping area, moving end points
     * that lie outside onto its edges
     *
     * @param v1
     * The first point in the line segment
     *
     * @param v2
     * The second point in the line segment
     *
     * @param out1
     * The output code for the first point
     *
     * @param out2
     * The output code for the second point
     *
     * @return Returns true if the line intersects the frame,
     * or false if the coordinates represents a non-visible
     * element
     */
    private boolean clipSegment( PointF v1,
                                 PointF v2,
                                 byte out1,
                                 byte out2 )
    {
        if ( ( out1 | out2 ) == 0 )
            // Bitwise OR is 0 trivially accept and get out of loop
        {
            return true;
        }
        else
            // At least one end point lies outside the clipping area
        {
            double x;
            double y;

            double x1 = v1.x;
            double y1 = v1.y;
            double x2 = v2.x;
            double y2 = v2.y;

            for ( ;; )
                // Compute the intersection of out1
                // or out2, whatever is non-zero
            {
                if ( ( out1 & out2 ) != 0 )
                    // Bitwise AND is not 0. Trivially reject and get out of loop
                {
                    return false;
                }

                byte outcodeOut = out1;

                if ( outcodeOut == 0 )
                {
                    outcodeOut = out2;
                }

                if      ( ( outcodeOut & (byte) 8 ) != 0 )
                    // point is above the clip window
                {
                    y = clipRect.top;

                    x = ( x2 - x1 ) * ( y - y1 )
                            / ( y2 - y1 ) + x1;
                }
                else if ( ( outcodeOut & (byte) 4 ) != 0 )
                    // point is below the clip window
                {
                    y = clipRect.bottom;

                    x = x1 + ( x2 - x1 ) * ( y - y1 )
                            / ( y2 - y1 );
                }
                else if ( ( outcodeOut & (byte) 2 ) != 0 )
                    // point is to the right of the clip window
                {
                    x = clipRect.right;

                    y = ( y2 - y1 ) * ( x - x1 )
                            / ( x2 - x1 ) + y1;
                }
                else if ( ( outcodeOut & (byte) 1 ) != 0 )
                    // point is to the left of the clip window
                {
                    x = clipRect.left;

                    y = ( y2 - y1 ) * ( x - x1 )
                            / ( x2 - x1 ) + y1;
                }
                else // outcodeOut never happen?
                {
                    y = Double.NaN;
                    x = Double.NaN;
                }

                // Now we move outside point to intersection point
                // to clip and get ready for next pass

                float nextX = (float) x;
                float nextY = (float) y;

                if ( outcodeOut == out1 )
                {
                    v1.set( nextX, nextY );

                    out1 = computeOutCode(
                            nextX,
                            nextY );
                }
                else
                {
                    v2.set( nextX, nextY );

                    out2 = computeOutCode(
                            nextX,
                            nextY );
                }

                if ( ( out1 | out2 ) == 0 )
                    // Verify again if we need to do another pass
                {
                    return true;
                }
            }
        }
    }

    /**
     * Compute the bit code for a point (x, y) using the clip rectangle
     * bounded diagonally by (left, top), and (right, bottom)
     * <p>
     * The bit codes for the 9 regions in the 2D space are as follows.
     * <p>
     * <p>
     * 1001	1000	1010
     * 0001	0000	0010
     * 0101	0100	0110
     * <p>
     * A value of 0000 means the point lies inside the clipping area
     * Assume (left <= right && top <= bottom)
     *
     * @param x
     * The x component of the point to verify
     *
     * @param y
     * The y component of the point to verify
     *
     * @return Returns an out bit flag that describe the point location
     * relative to the clipping area, where a value of zero indicates
     * that the point lies inside it
     */
    byte computeOutCode(float x, float y)
    {
        byte outcode = 0;

        if ( x < clipRect.left )
            // To the left of clip window
        {
            outcode |= (byte) 1;
        }
        else if ( x > clipRect.right )
            // To the right of clip window
        {
            outcode |= (byte) 2;
        }

        if ( y > clipRect.bottom )
            // Below the clip window
        {
            outcode |= (byte) 4;
        }
        else if ( y < clipRect.top )
            // Above the clip window
        {
            outcode |= (byte) 8;
        }
        return outcode;
    }

    /**
     * Clips the given line segment to the clipping area
     *
     * @param startCorner
     * The first corner of the line segment
     *
     * @param endCorner
     * The end corner of the line segment
     *
     * @return Returns true if the line intersects the permitted
     * display zone
     */
    public boolean intersects(PointF startCorner,
                              PointF endCorner)
    {
        return
                clipSegment(
                        startCorner,
                        endCorner,
                        computeOutCode(
                                startCorner.x,
                                startCorner.y ),
                        computeOutCode(
                                endCorner.x,
                                endCorner.y ) );
    }
}
