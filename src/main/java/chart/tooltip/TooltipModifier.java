/*
 * Contract for a style-consuming modifier that reports the background color of its tooltip
 * container.
 */
package chart.tooltip;

import core.ModifierContract;
import chart.style.ChartStyleConsumer;

public interface TooltipModifier extends ModifierContract, ChartStyleConsumer
{
    //region Accessors

    int getTooltipContainerBackgroundColor();

    //endregion

}
