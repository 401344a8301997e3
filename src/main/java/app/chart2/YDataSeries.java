/*
 * Data series that also exposes its y value storage.
 */
package app.chart2;

import values.ValueList;

public interface YDataSeries extends DataSeries {

	ValueList getYData();

}
