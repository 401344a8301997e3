/*
 * Lifecycle component contract where invalidate marks the cached range stale and getRange returns
 * it, recomputing when needed or forced.
 */
package chart.layer;

import core.LifecycleComponent;
import range.Range;

/**
 * Chart layer used to calculate range limits and provide them to chart surface class.
 */
public interface ChartLayer extends LifecycleComponent
{
	void invalidate();

	Range getRange( boolean force );
}
