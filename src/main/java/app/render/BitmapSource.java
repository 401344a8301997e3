/*
 * Sized handle that a renderer creates from an Android bitmap.
 */
package app.render;

public interface BitmapSource extends Sized {
}
