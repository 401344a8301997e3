/*
 * Contract for a chart series: typed x and y values with converters, locked range queries, and
 * index ranges computed from an x coordinate calculator.
 */
package app.chart2;

import M3.r_2;

/**
 * Base interface for data series.
 */
public interface ChartSeries extends Observable, M3.d_2 {

	O3.b_2 getYConverter();

	O3.b_2 getXConverter();

	Class getXType();

	M3.g_2 getYRange();

	l3.d_2 getLock();

	SeriesType getType();

	void fillIndices(r_2 indices, e3.a_2 xCoordCalc);

	M3.g_2 getIndexRange(r_2 indices, boolean includeExtremeY);

	Class getYType();

	M3.g_2 calcRangeFromXCalc(e3.a_2 xCoordCalc, boolean includeExtremeY);

	M3.g_2 getXRange();

}
