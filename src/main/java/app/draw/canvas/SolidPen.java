/*
 * Plain coloured pen whose applyState does nothing, so each draw goes straight to the chosen line
 * drawer.
 */
package app.draw.canvas;

import app.render.ColoredStroke;

import android.graphics.Canvas;

class SolidPen extends AbstractPen {
    SolidPen(ColoredStroke pen, float alpha) {
        super(pen, alpha);
    }

    @Override
    protected void applyState(Canvas canvas) {
    }
}
