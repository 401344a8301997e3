/*
 * Callback that receives the resolved ChartStyle from ChartStyleCache.applyStyle.
 */
package chart.style;

public interface ChartStyleConsumer {
    void applyStyle(ChartStyle style);
}
