/*
 * Contract for a chart series: typed x and y values with converters, locked range queries, and
 * index ranges computed from an x coordinate calculator.
 */
package app.chart2;

import app.common.ReadWriteLocking;
import range.IntegerRange;
import range.Range;
import comparison.RangeComparator;
import values.CoordinateCalculator;
import values.ValuesInfo;

/**
 * Base interface for data series.
 */
public interface ChartSeries extends Observable, ValuesInfo {

	RangeComparator getYConverter();

	RangeComparator getXConverter();

	Class getXType();

	Range getYRange();

	ReadWriteLocking getLock();

	SeriesType getType();

	void fillIndices(IntegerRange indices, CoordinateCalculator xCoordCalc);

	Range getIndexRange(IntegerRange indices, boolean includeExtremeY);

	Class getYType();

	Range calcRangeFromXCalc(CoordinateCalculator xCoordCalc, boolean includeExtremeY);

	Range getXRange();

}
