/*
 * Base canvas that sends the full-opacity image draws to their alpha variants with alpha 1,
 * leaving those variants to subclasses.
 */
package app.render;

import lifecycle.DisposableBase;

public abstract class CanvasBase extends DisposableBase implements RenderCanvas {
    @Override
    public final void drawImage(Sized image, float left, float top) {
        drawImageAlpha(image, left, top, 1f);
    }

    @Override
    public final void drawImageRect(Sized image, float left, float top, float right, float bottom) {
        drawImageRectAlpha(image, left, top, right, bottom, 1f);
    }
}
