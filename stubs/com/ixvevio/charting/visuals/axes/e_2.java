/*
 * Stand-in for the chart library's date axis (the library is served by no registry), written from
 * the calls of the chart fragments. Values are milliseconds since the epoch; its labels come from a
 * DateAxisLabelProvider unless one is set.
 */
package com.ixvevio.charting.visuals.axes;

import android.content.Context;

import java.util.Date;

import axis.DateTimeAxisData;
import chart.label.DateAxisLabelProvider;
import range.DateRange;

public class e_2 extends a_2 implements DateTimeAxisData
{
    private static final double MINUTE = 60d * 1000;
    private static final double HOUR = 60 * MINUTE;
    private static final double DAY = 24 * HOUR;
    private static final double[] STEPS = {
        MINUTE, 5 * MINUTE, 10 * MINUTE, 15 * MINUTE, 30 * MINUTE,
        HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR,
        DAY, 2 * DAY, 7 * DAY, 14 * DAY, 30 * DAY, 91 * DAY, 365 * DAY };

    private String timeTextFormat;

    public e_2(Context context)
    {
        super(context, new DateRange(new Date(0L), new Date(0L)));
        J1(new DateAxisLabelProvider());
    }

    /** Text format of the labels of ranges under a day (a SimpleDateFormat pattern). */
    public void J3(String format)
    {
        timeTextFormat = format;
    }

    @Override
    public String getTimeTextFormat()
    {
        return timeTextFormat;
    }

    /** A calendar step that gives a handful of ticks over {@code span}. */
    @Override
    protected double chooseMajorDelta(double span)
    {
        for (double step : STEPS)
        {
            if (span / step <= 8)
                return step;
        }
        return super.chooseMajorDelta(span);
    }
}
