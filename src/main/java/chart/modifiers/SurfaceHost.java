package chart.modifiers;

import chart.style.ChartStyleConsumer;
import chart.framework.LifecycleComponent;
import chart.framework.RenderCallbacks;
import chart.components.TouchTarget;
import chart.services.ServiceOwner;
import chart.surface.ModifierSurface;
import chart.surface.SurfaceCallbacks;

public interface SurfaceHost extends ServiceOwner, TouchTarget, ChartStyleConsumer, LifecycleComponent, RenderCallbacks, SurfaceCallbacks
{
    ModifierSurface getModifierSurface();
}
