/*
 * A chart layer that ranges an axis over the series of its surface.
 */
package chart.layer;

public interface AxisLayer extends ChartLayer
{
}
