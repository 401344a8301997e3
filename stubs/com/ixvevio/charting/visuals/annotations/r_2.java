/*
 * Stand-in for the chart library's annotation style (the library is served by no registry): the
 * colours and sizes a chart theme gives its annotations (chart/style/ChartStyle).
 */
package com.ixvevio.charting.visuals.annotations;

public interface r_2
{
}
