/*
 * A chart layer configured for the secondary axis, using DoubleRange instances for its output and
 * calculation buffers, unlike the primary layer's dates.
 */
package chart.layer;

import app.axis.AxisDefaults;
import range.DoubleRange;

/**
 * Layer which listens to range updates of secondary axis from meters inside chart range.
 */
public class SecondaryChartLayer extends AxisChartLayer
{
	/**
	 * Constructor.
	 */
	public SecondaryChartLayer()
	{
		super( new DoubleRange(), new DoubleRange(), AxisDefaults.SECONDARY );
	}
}
