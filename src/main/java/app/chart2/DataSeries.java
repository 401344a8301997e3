/*
 * Chart series that exposes its x value storage as a q_2.
 */
package app.chart2;

import M3.q_2;

public interface DataSeries extends ChartSeries {

	q_2 getDataSeries();

}
