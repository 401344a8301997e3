/*
 * Combines the service, touch, style, lifecycle, render and surface callback contracts into one
 * modifier host type and adds access to the modifier surface.
 */
package chart.modifiers;

import chart.style.ChartStyleConsumer;
import lifecycle.LifecycleComponent;
import chart.framework.RenderCallbacks;
import chart.components.TouchTarget;
import chart.services.ServiceOwner;
import app.chart3.ChartModifierSurface;
import chart.surface.SurfaceCallbacks;

public interface SurfaceHost extends ServiceOwner, TouchTarget, ChartStyleConsumer, LifecycleComponent, RenderCallbacks, SurfaceCallbacks
{
    ChartModifierSurface getModifierSurface();
}
