/*
 * Tooltip contract that adds series lookup, styling, a hit-point callback (D3) and canvas drawing
 * (j2) to the colour and lifecycle methods of c_2.
 */
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.graphics.Canvas;
import android.graphics.PointF;

import util.callbacks.PairCallback;
import seriesinfo.SeriesInfo;
import payload.SeriesProvider;
import chart.style.ChartStyleConsumer;

public interface b_2 extends c_2, SeriesProvider, ChartStyleConsumer
{
   void D3(PairCallback callback, PointF p);

   SeriesInfo getSeriesInfo();

   void j2(Canvas canvas);
}
