/*
 * Supplies static helpers for series drawing: a() finds the on-screen width of one data point from
 * x coordinates, and b() widens a data range so the end points have room. A static initializer
 * loads the native charting library first, because a() hands most inputs to the native
 * calculateDataPointWidth. Neither helper keeps state between calls.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import range.DateRange;
import range.Range;
import app.util.Logger2;
import app.util.NativeLoader;
import app.util.NumberUtils;

import com.ixvevio.core.model.FloatValues;

abstract class DrawingHelper
{
   static
   {
      try
      {
         NativeLoader.loadCharting();
      }
      catch (UnsatisfiedLinkError e)
      {
         // A failed load is only logged, so the class still initializes, but any later call that
         // reaches calculateDataPointWidth throws UnsatisfiedLinkError.
         Logger2.getInstance().info("SeriesDrawingManager", "Native library failed to load");
      }
   }

   // Two or three points with the first below zero and the last beyond the default width
   // use the gap between neighbouring points; everything else is measured natively.
   public static float a(final FloatValues xCoordinates, final float defaultDataPointWidth)
   {
      final int count = xCoordinates.size();
      if (count > 1)
      {
         final float[] xt = xCoordinates.getItemsArray();

         if (count <= 3)
         {
            final float first = xt[0];
            final float last = xt[count - 1];
            // Example: x of -5, 10, 30 with default 20 gives min(15, 20) = 15, while x of -5, 30
            // gives 35.
            if (first < 0 && last > defaultDataPointWidth)
            {
               if (count == 2)
               {
                  return Math.abs(last - first);
               }
               else
               {
                  final float middle = xt[1];
                  return Math.min(Math.abs(middle - first), Math.abs(last - middle));
               }
            }
         }
         return calculateDataPointWidth(xt, count, defaultDataPointWidth);
      }
      else
      {
         return defaultDataPointWidth;
      }
   }

   private static native float calculateDataPointWidth(final float[] xCoordinates, final int count, final float defaultDataPointWidth);

   // Widens the range on both sides by half a data point.
   public static void b(final Range range, final int size, final double pad)
   {
      final double min = range.getLowerValue();
      final double max = range.getUpperValue();

      final double padding;
      if (size > 1)
      {
         // Half the average step between points, scaled by pad: range 0 to 10 with size 6 and pad
         // 1 gives 10 / 5 / 2 = 1, so the bounds become -1 to 11.
         padding = Math.abs((max - min) / (size - 1) / 2) * pad;
      }
      else
      {
         if (range instanceof DateRange)
         {
            padding = NumberUtils.toDateUnits(0.5);
         }
         else
         {
            padding = pad / 2;
         }
      }
      range.setBoundsValues(min - padding, max + padding);
   }
}
