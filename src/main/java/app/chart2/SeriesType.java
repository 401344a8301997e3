/*
 * Lists the data layouts a series reports through getType.
 */
package app.chart2;

/**
 * Defines series types.
 */
public enum SeriesType {
    Xy,
    Xyy,
    Xyz,
    Hl,
    Ohlc,
    Heatmap
}
