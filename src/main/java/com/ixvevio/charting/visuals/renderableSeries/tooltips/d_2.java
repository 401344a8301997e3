/*
 * Base for tooltips bound to one series hit. It treats the series info held by e_2 as a SeriesInfo
 * and draws a filled marker at the hit point. On each update it refreshes the payload first, then
 * lets a subclass rebuild its content through d().
 */
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.TypedValue;

import util.callbacks.PairCallback;
import app.chart.RenderableSeries;
import hittest.HitTestInfo;
import seriesinfo.SeriesInfo;

public abstract class d_2 extends e_2 implements b_2
{
   private final RenderableSeries p;
   /**
    * Marker radius: 5 dp, converted to pixels once from the device's display metrics.
    */
   private final float r;

   private final Paint q = new Paint();

   protected d_2(Context context, SeriesInfo seriesInfo)
   {
      super(context, seriesInfo);

      p = (RenderableSeries) seriesInfo.renderableSeries;

      r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());
   }

   @Override
   public void D3(final PairCallback callback, final PointF p)
   {
      // The callback receives this tooltip and the hit point; the same point is then copied into
      // the caller's buffer.
      callback.accept(this, a.point);
      p.set(a.point);
   }

   @Override
   public final RenderableSeries getRenderableSeries()
   {
      return p;
   }

   @Override
   public final SeriesInfo getSeriesInfo()
   {
      return a;
   }

   // Draws the marker circle at the hit point.
   public void h(Canvas canvas, PointF point, int color)
   {
      q.setColor(color);
      canvas.drawCircle(point.x, point.y, r, q);
   }

   @Override
   public final void j2(Canvas canvas)
   {
      h(canvas, a.point, a.color);
   }

   @Override
   public void updateTooltip(final HitTestInfo hitInfo, final boolean snapToData)
   {
      a.updateTooltip(hitInfo, snapToData);
      // d() runs after the payload update, so subclasses read the new hit data.
      d(a);
   }

   protected abstract void d(SeriesInfo seriesInfo);
}
