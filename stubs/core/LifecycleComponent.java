/*
 * Stand-in for the chart library's attach/detach contract of layout parts, layers and handlers (the
 * library is served by no registry), written from app/layout, chart/layer and app/plugin, which
 * implement it with attach/detach.
 */
package core;

import app.services.ParentContext;

public interface LifecycleComponent
{
    void attach(ParentContext context);

    void detach();

    boolean isAttached();
}
