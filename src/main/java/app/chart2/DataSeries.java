/*
 * Chart series that exposes its x value storage as a ValueList.
 */
package app.chart2;

import values.ValueList;

public interface DataSeries extends ChartSeries {

	ValueList getDataSeries();

}
