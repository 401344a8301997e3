/*
 * Base tooltip contract: it can be attached to a chart surface, has lifecycle and clearing, and
 * has setters for background, stroke and text colours.
 */
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import lifecycle.Clearable;
import lifecycle.LifecycleComponent;
import app.chart3.SurfaceAttachable;

public interface c_2 extends SurfaceAttachable, LifecycleComponent, Clearable
{
   void setTooltipBackgroundColor(int color);

   void setTooltipStroke(int color);

   void setTooltipTextColor(int color);
}
