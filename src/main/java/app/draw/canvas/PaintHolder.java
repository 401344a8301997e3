/*
 * Gives each subclass its own Paint, created with the object, which it configures and draws with.
 */
package app.draw.canvas;

import lifecycle.DisposableBase;

import android.graphics.Paint;

abstract class PaintHolder extends DisposableBase {
    protected Paint paint = new Paint();
}
