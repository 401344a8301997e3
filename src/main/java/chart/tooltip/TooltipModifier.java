/*
 * Contract for a style-consuming modifier that reports the background color of its tooltip
 * container.
 */
package chart.tooltip;

import chart.modifiers.SurfaceHost;
import chart.style.ChartStyleConsumer;

public interface TooltipModifier extends SurfaceHost, ChartStyleConsumer
{
    //region Accessors

    int getTooltipContainerBackgroundColor();

    //endregion

}
