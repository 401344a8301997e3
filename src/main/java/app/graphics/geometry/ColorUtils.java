package app.graphics.geometry;

/**
 * Container for utility methods related to ARGB
 * operations
 */
public abstract class ColorUtils
{
    /**
     * Returns the alpha component of an
     * ARGB sample
     */
    public static
    int alphaOf( int argb )
    {
        return ( argb >> 24 ) & 0xff;
    }

    /**
     * Returns the red component of an
     * ARGB sample
     */
    public static
    int redOf( int argb )
    {
        return ( argb >> 16 ) & 0xff;
    }

    /**
     * Returns the green component of an
     * ARGB sample
     */
    public static
    int greenOf( int argb )
    {
        return ( argb >> 8 ) & 0xff;
    }

    /**
     * Returns the blue component of an
     * ARGB sample
     */
    public static
    int blueOf( int argb )
    {
        return argb & 0xff;
    }

    /**
     * Scales a sample's alpha component
     * by the specified factor
     */
    public static
    int scaleAlpha( int argb,
                    float factor )
    {
        return
                ( argb & 0x00ffffff ) |
                        ( (int) ( factor *
                                alphaOf(
                                        argb ) ) << 24 );
    }

    public static
    int makeArgb( int alpha,
                  int red,
                  int green,
                  int blue )
    {
        return
                ( alpha << 24 ) |
                        ( red << 16 ) |
                        ( green << 8 ) |
                        blue;
    }

    public static
    int toAlphaByte( float fAlpha )
    {
        return (int) ( fAlpha * 255.0f );
    }

    /**
     * Returns black or white as a function of the incoming
     * ARGB color, selecting the color with the most
     * contrast to the specified value
     */
    public static int
    contrastingTextColor( int argb )
    {
        return

                (
                        (
                                redOf( argb ) * 0.299f
                                        + greenOf( argb ) * 0.587f
                                        + blueOf( argb ) * 0.114f
                        )

                                > 128.0f

                )

                        ? 0xff000000
                        : 0xffffffff;
    }
}
