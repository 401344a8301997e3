package app.chart2;

/**
 * Defines a data-series to which x and y values can be appended.
 */
public interface AppendableSeries extends YDataSeries, DataSeries {
    /**
     * Appends X and Y values into the data.
     *
     * @param x An X-axis value
     * @param y An Y-axis value
     */
    void append(Comparable x, Comparable y);

}
