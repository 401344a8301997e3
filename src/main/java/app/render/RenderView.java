/*
 * Lifecycle-aware view component that hosts a ViewRenderer and reports whether it is ready.
 */
package app.render;

import lifecycle.ViewComponent;
import lifecycle.ViewLifecycle;

public interface RenderView extends ViewLifecycle, ViewComponent {
    void setRenderer(ViewRenderer renderer);
    boolean isReady();
}
