/*
 * Text view base for tooltips whose background is a GradientDrawable, recoloured through the c_2
 * setters. It holds the series info and tracks attachment with a flag that onAttach sets and
 * onDetach clears. Subclasses call setSeriesColor to derive all three colours from one series
 * colour.
 */
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.services.ParentContext;
import app.graphics.geometry.ColorUtils;
import lifecycle.Clearable;
import lifecycle.LifecycleComponent;
import seriesinfo.SeriesInfo;
import chart.style.ChartStyle;
import chart.style.ChartStyleConsumer;
import app.chart3.ChartTextView;

public abstract class e_2 extends ChartTextView implements c_2, Clearable, LifecycleComponent, ChartStyleConsumer
{
   private final GradientDrawable n = new GradientDrawable();
   /**
    * Stroke width in pixels, 2 dp rounded; every stroke colour change reuses it.
    */
   private final int o;
   protected final SeriesInfo a;

   private boolean b;

   protected e_2(Context context, SeriesInfo seriesInfo)
   {
      super(context);
      this.a = seriesInfo;

      final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      // Uniform 3 dp inner padding, rounded to whole pixels.
      final int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));
      setPadding(padding, padding, padding, padding);

      o = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));

      setBackground(n);
   }

   @Override
   public void onAttach(ParentContext context)
   {
      b = true;
   }

   @Override
   public void onDetach()
   {
      b = false;
   }

   @Override
   public void applyStyle(ChartStyle style)
   {
   }

   @Override
   public void clear()
   {
      // Clearing empties the held series info; it does not change the view's text or colours.
      a.clear();
   }

   @Override
   public final boolean isAttached()
   {
      return b;
   }

   protected final void setSeriesColor(final int seriesColor)
   {
      // The background is the series colour with its alpha scaled by 0.7, and the stroke is the
      // full colour. The text takes the contrasting colour for the series colour.
      setTooltipBackgroundColor(ColorUtils.scaleAlpha(seriesColor, 0.7F));
      setTooltipStroke(seriesColor);
      setTooltipTextColor(ColorUtils.contrastingTextColor(seriesColor));
   }

   @Override
   public final void setTooltipBackgroundColor(int color)
   {
      n.setColor(color);
   }

   @Override
   public final void setTooltipStroke(int color)
   {
      n.setStroke(o, color);
   }

   @Override
   public final void setTooltipTextColor(int color)
   {
      setTextColor(color);
   }
}
