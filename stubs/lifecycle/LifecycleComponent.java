/*
 * Stand-in for the chart library's attach/detach contract of components (the library is served by no
 * registry).
 */
package lifecycle;

import app.services.ParentContext;

public interface LifecycleComponent
{
    void onAttach(ParentContext context);

    void onDetach();

    boolean isAttached();
}
