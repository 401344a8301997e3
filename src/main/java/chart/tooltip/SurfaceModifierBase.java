/*
 * Shared base for chart modifiers. It holds attachment state, the host surface and theme provider
 * resolved from the parent context, the last touch point and a visibility flag. onAttach resolves
 * services and clears the point, while onDetach resets position before dropping them. Touch events
 * only record the point, so subclasses call super first and then act on it. A NaN point means no
 * touch is active.
 */
package chart.tooltip;

import android.graphics.PointF;

import lifecycle.LifecycleComponent;
import chart.modifiers.SurfaceHost;
import services.ContextAttachment;
import app.services.ParentContext;
import chart.style.ChartStyle;
import chart.style.ChartStyleCache;
import chart.style.ChartStyleConsumer;
import app.chart3.ThemedChartSurface;
import app.util.Preconditions;

public abstract class SurfaceModifierBase implements LifecycleComponent, ChartStyleConsumer
{
    protected final Class seriesType;
    protected final ContextAttachment renderServices;
    protected SurfaceHost surface;
    protected ThemedChartSurface themeProvider;
    /**
     * NaN in either coordinate means there is no point; hasPoint checks both.
     */
    protected PointF lastPoint;
    private boolean visible;

    protected SurfaceModifierBase(Class seriesType)
    {
        renderServices = new ContextAttachment();
        this.seriesType = seriesType;
        lastPoint = new PointF(Float.NaN, Float.NaN);
    }

    @Override
    public final boolean isAttached()
    {
        return renderServices.isAttached();
    }

    @Override
    public void onAttach(ParentContext parentContext)
    {
        renderServices.attach(parentContext);
        surface = (SurfaceHost) Preconditions.cast((SurfaceHost) parentContext.getService(SurfaceHost.class), seriesType);
        themeProvider = (ThemedChartSurface) parentContext.getService(ThemedChartSurface.class);
        clearLastPoint();
    }

    @Override
    public void onDetach()
    {
        // The reset runs while surface and themeProvider are still set, so resetPosition overrides
        // can still use them.
        resetPosition();
        surface = null;
        themeProvider = null;
        renderServices.detach();
    }

    @Override
    public void applyStyle(ChartStyle style) { }

    /**
     * Returns silently if the surface is not attached, leaving the modifier detached. Otherwise it
     * attaches first so services exist, then applies the theme's cached style, and finally sets
     * visibility, which may refresh the position.
     */
    public static void attachTo(SurfaceModifierBase modifier, SurfaceHost surface, boolean visible)
    {
        if (!surface.isAttached())
            return;

        ParentContext services = surface.getServices();

        modifier.onAttach(services);
        modifier.applyStyle(ChartStyleCache.getCachedStyle(((ThemedChartSurface) services.getService(ThemedChartSurface.class)).getTheme()));
        modifier.setVisible(visible);
    }

    public void resetPosition() {
        clearLastPoint();
    }

    public final boolean isVisible() { return visible; }

    protected boolean hasPoint() {
        return !Float.isNaN(lastPoint.x)
                && ! Float.isNaN(lastPoint.y);
    }

    public void onDown(PointF point, boolean fromModifer) {
        lastPoint.set(point);
    }

    public void onUp(PointF point, boolean fromModifier) {
        lastPoint.set(point);
    }

    /**
     * When fromModifier is true and a point is stored, the point is replayed as a down event;
     * otherwise the position is reset.
     */
    protected void refreshPosition(boolean fromModifier) {
        if (fromModifier && hasPoint())
            onDown(lastPoint, true);
        else
            resetPosition();
    }

    public void onMove(PointF point, boolean fromModifer){
        lastPoint.set(point);
    }

    protected final void clearLastPoint(){
        lastPoint.set(Float.NaN, Float.NaN);
    }

    /**
     * Setting the same value again does nothing. A change assigns a new NaN PointF to lastPoint
     * instead of clearing the old object in place, then refreshes.
     */
    public final void setVisible(boolean visible) {
        if(this.visible == visible)
            return;

        this.visible = visible;

        this.lastPoint = new PointF(Float.NaN, Float.NaN);
        refreshPosition(visible);
    }
}
