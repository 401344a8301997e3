package app.draw.canvas;

import app.core.ReleasableBase;

import android.graphics.Paint;

abstract class PaintHolder extends ReleasableBase {
    protected Paint paint = new Paint();
}
