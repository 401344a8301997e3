/*
 * Wraps another tooltip so that it is drawn without its own series colours. Every call is
 * forwarded to the wrapped tooltip. Only updateTooltip does more: it clears the background and
 * stroke, then sets a text colour that contrasts with the tooltip container's background. That
 * background colour comes from the TooltipModifier service found on attach.
 */
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import util.callbacks.PairCallback;
import app.chart.RenderableSeries;
import app.services.ParentContext;
import app.graphics.geometry.ColorUtils;
import app.framework.AttachmentVisitor;
import hittest.HitTestInfo;
import seriesinfo.SeriesInfo;
import chart.style.ChartStyle;
import chart.tooltip.TooltipModifier;

// Wraps another tooltip; after each update the wrapped tooltip loses its series colours
// and takes a text colour that contrasts with the tooltip container.
public class a_2 implements b_2
{
   private final b_2 a;
   /**
    * Set only between onAttach and onDetach; updateTooltip reads it, so updates must happen while
    * attached.
    */
   private TooltipModifier b;

   public a_2(final b_2 tooltip)
   {
      this.a = tooltip;
   }

   @Override
   public final void D3(final PairCallback callback, final PointF outBuffer)
   {
      a.D3(callback, outBuffer);
   }

   @Override
   public void onAttach(ParentContext context)
   {
      // The inner tooltip is attached before the service lookup, and onDetach clears the service
      // before detaching the inner tooltip.
      a.onAttach(context);
      b = context.getService(TooltipModifier.class);
   }

   @Override
   public void onDetach()
   {
      b = null;
      a.onDetach();
   }

   @Override
   public final void applyStyle(final ChartStyle style)
   {
      a.applyStyle(style);
   }

   @Override
   public final void applyTo(final AttachmentVisitor chartSurface)
   {
      a.applyTo(chartSurface);
   }

   @Override
   public final void removeFrom(final AttachmentVisitor chartSurface)
   {
      a.removeFrom(chartSurface);
   }

   @Override
   public final void clear()
   {
      a.clear();
   }

   @Override
   public final RenderableSeries getRenderableSeries()
   {
      return a.getRenderableSeries();
   }

   @Override
   public final SeriesInfo getSeriesInfo()
   {
      return a.getSeriesInfo();
   }

   @Override
   public final void j2(final Canvas canvas)
   {
      a.j2(canvas);
   }

   @Override
   public final boolean isAttached()
   {
      return a.isAttached();
   }

   @Override
   public void updateTooltip(final HitTestInfo hitInfo, final boolean selected)
   {
      a.updateTooltip(hitInfo, selected);
      // These overrides must follow the wrapped update, because an update can apply series colours
      // itself, as f_2 does through setSeriesColor, and those colours would otherwise stay.
      a.setTooltipBackgroundColor(Color.TRANSPARENT);
      a.setTooltipStroke(Color.TRANSPARENT);
      a.setTooltipTextColor(ColorUtils.contrastingTextColor(b.getTooltipContainerBackgroundColor()));
   }

   @Override
   public void setTooltipBackgroundColor(final int color)
   {
      // Colours set through these setters last only until the next updateTooltip replaces them.
      a.setTooltipBackgroundColor(color);
   }

   @Override
   public void setTooltipStroke(final int color)
   {
      a.setTooltipStroke(color);
   }

   @Override
   public void setTooltipTextColor(final int color)
   {
      a.setTooltipTextColor(color);
   }
}
