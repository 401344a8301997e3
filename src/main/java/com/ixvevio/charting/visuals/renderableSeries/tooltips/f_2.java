/*
 * Tooltip that shows a series' value text, optionally preceded by the series' own text, and
 * recolours itself from the series colour after each update.
 */
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.content.Context;
import android.text.SpannableStringBuilder;

import seriesinfo.SeriesInfo;
import seriesinfo.XySeriesInfo;

public class f_2 extends d_2
{
   public f_2(final Context context, final XySeriesInfo seriesInfo)
   {
      super(context, seriesInfo);
   }

   @Override
   protected void d(final SeriesInfo seriesInfo)
   {
      i((XySeriesInfo) seriesInfo);
   }

   // Optional text on its own line, followed by the value text.
   protected void i(final XySeriesInfo seriesInfo)
   {
      final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

      // A null text adds no line, so only the value text shows.
      if (seriesInfo.text != null)
      {
         stringBuilder.append(seriesInfo.text).append("\n");
      }

      stringBuilder.append(seriesInfo.getValueText());

      setText(stringBuilder);

      // Colours are reapplied from the series on every update.
      setSeriesColor(seriesInfo.color);
   }
}
