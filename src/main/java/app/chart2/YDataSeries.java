/*
 * Data series that also exposes its y value storage.
 */
package app.chart2;

public interface YDataSeries extends DataSeries {

	M3.i_2 getYData();

}
