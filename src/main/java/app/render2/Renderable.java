/*
 * Per-frame render hook that receives a Renderer and that frame's RenderParams.
 */
package app.render2;

import app.render.Renderer;

public interface Renderable {
    void render(Renderer renderer, RenderParams params);
}
