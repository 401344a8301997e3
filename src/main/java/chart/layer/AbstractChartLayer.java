/*
 * Base for layers that cache a range in two stages, each guarded by its own volatile dirty flag.
 * updateRange recomputes rangeBuffer through the subclass's computeRange when rangeDirty is set or
 * forced, and getRange refills outputRange through fillRange when outputDirty is set or forced.
 * fillRange copies the buffer, pads an empty result, applies the owner's offset and falls back to
 * the owner's limit or default range. attach sets ownerModifier and invalidates both stages, so it
 * has to run before ranges are read.
 */
package chart.layer;

import app.axis.AxisDefaultsSource;
import app.services.ParentContext;
import axis.LabelData;
import range.Range;

public abstract class AbstractChartLayer implements ChartLayer
{
	/**
	 * Owner class, the layer listens to.
	 */
	private final Class ownerClass;

	/**
	 * Range instance updated as an output.
	 */
	protected final Range outputRange;
	/**
	 * Range instance used in calculations.
	 */
	protected final Range rangeBuffer;
	/**
	 * Defaults for the axis type, used to convert series range values.
	 */
	protected final AxisDefaultsSource axisDefaults;

	/**
	 * Owner modifier.
	 */
	protected LabelData ownerModifier;

	/**
	 * Is the layer attached to lifecycle host.
	 */
	private boolean attached;
	/**
	 * Is range update pending.
	 */
	private volatile boolean rangeDirty;
	/**
	 * Is output range update pending.
	 */
	private volatile boolean outputDirty;




	/**
	 * Constructor.
	 *
	 * @param ownerClass    Class of parent which owns the layer.
	 * @param outputRange Empty range reference (used as last range result when no meters cached)
	 * @param rangeBuffer Range calculation buffer, used to avoid creating new instances of ranges
	 *                               during calculation.
	 * @param axisDefaults  Defaults for the axis type.
	 */
	protected AbstractChartLayer(java.lang.Class ownerClass, Range outputRange,
	                             Range rangeBuffer, AxisDefaultsSource axisDefaults )
	{
		// outputRange and rangeBuffer are reused for the layer's whole life; getRange and
		// updateRange hand out these same instances, so a later call changes what earlier callers
		// hold.
		this.ownerClass = ownerClass;
		this.outputRange = outputRange;
		this.rangeBuffer = rangeBuffer;
		this.axisDefaults = axisDefaults;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void attach( ParentContext parent )
	{
		// The owner is found by the class given to the constructor and cast to LabelData, so that
		// component must implement LabelData.
		this.ownerModifier = (LabelData) parent.getService( this.ownerClass );
		this.attached = true;
		// Invalidating both stages makes the first getRange after attach recompute rather than
		// return values from before.
		invalidate();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void detach()
	{
		this.attached = false;
		this.ownerModifier = null;
	}


	//region Protected API



	//region Range calculation

	/**
	 * Sets the range to the owner's range limit, or to the owner's default range when the limit is missing
	 * or invalid. A detached layer has no owner and leaves the range as it is.
	 *
	 * @param range Range to update.
	 */
	protected void applyDefaultRange( Range range )
	{
		if ( this.ownerModifier == null ) return;
		// Example: a limit with NaN bounds is not valid, so the default range's bounds are copied
		// instead; only values are copied, and the owner's range object is not kept.
		Range ownerRangeDefault = this.ownerModifier.getRangeLimit();
		if ( ownerRangeDefault == null || !ownerRangeDefault.isValidRange() )
			ownerRangeDefault = this.ownerModifier.getDefaultRange();
		range.setBoundsValues(ownerRangeDefault.getLowerValue(), ownerRangeDefault.getUpperValue());
	}


	/**
	 * Applies padding to the range.
	 *
	 * @param range Range to apply padding to.
	 */
	protected void padRange( Range range )
	{
		// Passes 0.01 as both arguments to Range.expand; fillRange and computeRangeForAxes call
		// this only when isEmpty reports true.
		range.expand(0.01, 0.01);
	}

	protected abstract void computeRange(Range rangeBuffer);

	/**
	 * Recomputes the range buffer when an update is pending or forced.
	 *
	 * @param force Should the update be done, even when an update is not pending.
	 * @return The range buffer.
	 */
	public final Range updateRange(boolean force)
	{
		// When nothing is pending and force is false, the buffer is returned exactly as the last
		// computation left it.
		if(!rangeDirty && !(force)) return rangeBuffer;
		// Cleared before computing, so an invalidate made while computeRange runs stays pending;
		// when computeRange throws, the next unforced call returns the buffer as it was left.
		rangeDirty = false;
		computeRange(rangeBuffer);
		return rangeBuffer;
	}

	/**
	 * Applies the owner's range offset to the range values.
	 *
	 * @param targetRange Range to apply the offset to.
	 * @param offset Offset to apply.
	 */
	protected void applyRangeOffset( Range targetRange, Range offset )
	{
		// The offset's bounds are cast to Double, so the offset range must hold Double values or
		// the cast throws ClassCastException.
		targetRange.expand((Double) offset.getLower(), (Double) offset.getUpper());
	}

	/**
	 * Updates target buffer with range values.
	 *
	 * @param rangeBuff Buffer to update.
	 * @param force     Should the update be done, even when an update is not pending.
	 */
	protected void fillRange(Range rangeBuff, boolean force) {
		// A detached layer skips the copy below and keeps these NaN bounds, as it has no owner to
		// take a default from at the end.
		rangeBuff.setBoundsValues( Double.NaN, Double.NaN );
		if ( this.attached )
		{
			// force is passed on, so a forced getRange also recomputes the buffer.
			rangeBuff.set(this.updateRange(force));
			if ( rangeBuff.isEmpty() ) this.padRange(rangeBuff);
			Range offset = this.ownerModifier.getRangeOffset();
			if ( offset != null ) this.applyRangeOffset( rangeBuff, offset );
		}
		if ( !rangeBuff.isValidRange() )
			this.applyDefaultRange( rangeBuff );
	}
	//endregion
	//endregion

	//region Layer API
	/**
	 * Is attached component reference created.
	 *
	 * @return True if the reference is cached.
	 */
	@Override
	public final boolean isAttached()
	{
		return attached;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void invalidate()
	{
		// Only the two volatile writes happen here; recomputation waits for the next getRange or
		// updateRange.
		this.rangeDirty = true;
		this.outputDirty = true;
	}
	//endregion

	/**
	 * Updates the cached output range when an update is pending or forced.
	 *
	 * @param force Should the update be done, even when an update is not pending.
	 * @return Cached output range, Range values may be <code>NaN</code>.
	 */
	@Override
	public final Range getRange( boolean force )
	{
		// force bypasses the flag and is also forwarded to fillRange.
		if ( !this.outputDirty && !force ) return this.outputRange;
		// Cleared before filling, so an invalidate made while fillRange runs stays pending; a
		// fillRange that throws leaves outputRange treated as current until the next invalidate or
		// forced call.
		this.outputDirty = false;
		this.fillRange(outputRange, force);
		return this.outputRange;
	}
}
