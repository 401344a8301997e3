/*
 * Paints four fixed layers, ids 0 to 3, always in ascending order. Each layer replays the
 * PairCallback entries registered on it, passing the canvas and renderer. Callers fetch a layer
 * with getLayer, add callbacks and then call render. Dispose empties every layer but keeps the
 * layers themselves, so the same instance can be filled again for the next frame.
 */
package app.render2;

import tokens.BaseToken;
import app.render.Paintable;
import app.render.RenderCanvas;
import app.render.Renderer;
import util.callbacks.PairCallback;

import android.util.SparseArray;

import java.util.ArrayList;

public final class LayeredRenderer extends BaseToken implements Paintable {
    private final SparseArray /*<RenderLayer>*/ layers = new SparseArray();

    public LayeredRenderer() {
        layers.put(0, new RenderLayer());
        layers.put(1, new RenderLayer());
        layers.put(2, new RenderLayer());
        layers.put(3, new RenderLayer());
    }

    @Override
    public void render(RenderCanvas canvas, Renderer renderer) {
        ((RenderLayer) layers.get(0)).render(canvas, renderer);
        ((RenderLayer) layers.get(1)).render(canvas, renderer);
        ((RenderLayer) layers.get(2)).render(canvas, renderer);
        ((RenderLayer) layers.get(3)).render(canvas, renderer);
    }

    /**
     * Returns null for any id other than 0 to 3, because only those keys are stored.
     */
    public RenderLayer getLayer(int id) {
        return (RenderLayer) layers.get(id);
    }

    @Override
    public void dispose() {
        for (int i = 0, n = layers.size(); i < n; i++) {
            ((RenderLayer) layers.valueAt(i)).dispose();
        }
    }

    public final static class RenderLayer extends BaseToken implements Paintable {
        private final ArrayList /*<PairCallback>*/ renderables = new ArrayList();

        @Override
        public void render(RenderCanvas canvas, Renderer renderer) {
            // Callbacks run in the order they were added, and a callback added twice runs twice.
            for (int i = 0, n = renderables.size(); i < n; i++) {
                PairCallback /*<RenderCanvas, Renderer>*/ renderable = (PairCallback) renderables.get(i);
                renderable.accept(canvas, renderer);
            }
        }

        public void addRenderable(PairCallback callback) {
            renderables.add(callback);
        }

        @Override
        public void dispose() {
            renderables.clear();
        }
    }
}
