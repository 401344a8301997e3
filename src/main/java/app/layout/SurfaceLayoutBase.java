/*
 * Shared lifecycle state for layouts: attach stores the host context and looks up the chart
 * surface service, and detach clears both. Subclasses use the surface to size its drawing areas
 * and to pass side changes to annotations tied to an element's axis.
 */
package app.layout;

import app.services.ParentContext;
import com.ixvevio.charting.visuals.annotations.l_2;
import java.util.Objects;
import chart.surface.ChartSurfaceHost;
import axis.AnchorSide;
import element.LayoutElement;
import collection.AnnotationCollection;

public abstract class SurfaceLayoutBase implements LayoutParticipant{
    private boolean attached;
    protected ParentContext host;
    protected ChartSurfaceHost chartSurface;

    @Override // core.LifecycleComponent
    public void attach(ParentContext context){
        this.host = context;
        this.chartSurface = (ChartSurfaceHost)context.getService(ChartSurfaceHost.class);
        this.attached = true;
    }

    @Override // core.LifecycleComponent
    public void detach(){
        // Clearing chartSurface makes pickGroup return null, so element attach and detach calls do
        // nothing until the next attach.
        this.chartSurface = null;
        this.host = null;
        this.attached = false;
    }

    /**
     * All four surfaces get the same rectangle, so series, both annotation surfaces and modifiers
     * share one coordinate space.
     */
    protected final void layoutSurfaces(int left, int top, int right, int bottom) {
        this.chartSurface.getRenderableSeriesArea().setBounds(left, top, right, bottom);
        this.chartSurface.getAnnotationUnderlaySurface().setBounds(left, top, right, bottom);
        this.chartSurface.getAnnotationOverlaySurface().setBounds(left, top, right, bottom);
        this.chartSurface.getModifierSurface().setBounds(left, top, right, bottom);
    }

    /**
     * Calls d with the element and both sides on each annotation whose X or Y axis id equals the
     * element's axis id; Objects.equals lets two null ids match.
     */
    protected final void updateAnnotations(LayoutElement layoutElement, AnchorSide oldSide, AnchorSide newSide) {
        AnnotationCollection annotations = this.chartSurface.getAnnotations();
        for (int i = 0; i < annotations.size(); i++) {
            l_2 annotation = (l_2) annotations.get(i);
            String axisId = layoutElement.getAxisId();
            if (Objects.equals(axisId, annotation.getXAxisId()) || Objects.equals(axisId, annotation.getYAxisId())) {
                annotation.d(layoutElement, oldSide, newSide);
            }
        }
    }

    @Override // core.LifecycleComponent
    public final boolean isAttached() {
        return this.attached;
    }
}
