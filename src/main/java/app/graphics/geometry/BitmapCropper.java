package app.graphics.geometry;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * This class acts as a container for methods used
 * to transform bitmap containers, e.g. crop an image
 */
public abstract class BitmapCropper
{
    /**
     * Crops a bitmap to the specified area relative
     * to the input source container
     */
    public static Bitmap
    cropBitmap(
            Bitmap source,
            RectF region )
    {
        int sourceX = source.getWidth( );
        int sourceY = source.getHeight( );

        int startX = (int) (sourceX * region.left);
        int startY = (int) (sourceY * region.top);

        int stopX = (int) (sourceX * region.width( ));
        int stopY = (int) (sourceY * region.height( ));

        return
                Bitmap
                        .createBitmap(
                                source, startX, startY,
                                stopX, stopY );
    }
}
