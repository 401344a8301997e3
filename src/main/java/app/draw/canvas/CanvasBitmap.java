/*
 * Wraps an ARGB_8888 Bitmap together with a Rect that covers all of it from the origin, which
 * CanvasDrawContext uses as the source rectangle when drawing. One constructor makes a blank
 * bitmap of a given size; the other cuts out a region of an existing bitmap, given as fractions of
 * that bitmap's size. dispose recycles the bitmap.
 */
package app.draw.canvas;

import lifecycle.DisposableBase;
import app.render.BitmapSource;
import app.render.SizedPicture;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

final class CanvasBitmap extends DisposableBase implements SizedPicture, BitmapSource {
    final Bitmap bitmap;
    final Rect bounds;

    public CanvasBitmap(int width, int height) {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.bounds = new Rect(0, 0, width, height);
    }

    @Override
    public void dispose() {
        bitmap.recycle();
    }

    @Override
    public final int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public final int getWidth() {
        return bitmap.getWidth();
    }

    public CanvasBitmap(Bitmap source, RectF rect) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The rect fields are fractions of the source size. A 200x100 source with rect (0.25, 0,
        // 0.75, 0.5) gives x 50, y 0, width 100 and height 50, each truncated to int.
        this.bitmap = Bitmap.createBitmap(source,
                (int) (rect.left * width),
                (int) (rect.top * height),
                (int) (rect.width() * width),
                (int) (rect.height() * height));
        // bounds is taken from the new bitmap rather than the computed numbers, so it matches what
        // createBitmap actually returned.
        this.bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
