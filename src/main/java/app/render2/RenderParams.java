/*
 * Per-frame settings: a cached flag fixed at construction, and a viewport size that stays
 * Size.ZERO until prepareFrame sets it.
 */
package app.render2;

import util.callbacks.Size;

public final class RenderParams extends RenderDiagnostics {
    public final boolean cached;
    private Size viewport;

    public RenderParams(boolean cached) {
        this.viewport = Size.ZERO;
        this.cached = cached;
    }

    public final Size getViewport() {
        return viewport;
    }

    public final void setViewport(Size size) {
        viewport = size;
    }
}
