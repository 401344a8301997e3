/*
 * A chart layer configured for the primary axis, using DateRange instances for its output and
 * calculation buffers.
 */
package chart.layer;

import app.axis.AxisDefaults;
import range.DateRange;

/**
 * Layer which listens to range updates of primary axis from meters inside chart range.
 */
public class PrimaryChartLayer extends AxisChartLayer
{
	public PrimaryChartLayer()
	{
    super(new DateRange(), new DateRange(), AxisDefaults.PRIMARY );
	}
}
