/*
 * Base for chart series that fixes the x and y value types at construction and picks a converter
 * and a range object for each. Subclasses supply fillXRange and fillYRange. getXRange and
 * getYRange call them under lock2 and hand back the same range object every time, so a caller's
 * earlier result is overwritten by the next call.
 */
package app.chart2;

import app.common.ReadWriteLockImpl;
import app.common.ReadWriteLocking;
import comparison.RangeComparator;
import range.Range;
import range.RangeFactory;

/**
 * Encompasses logic and data structures used by different kind of DataSeries.
 * Responsible for data bounds support.
 */
public abstract class BaseSeries extends ObservableValue implements ChartSeries {

	/**
	 * Plain field with no locking; ColumnDataSeries passes its value to updateCalc on each append
	 * or insert.
	 */
	private boolean initialized = false;

	/**
	 * Shared with subclasses and exposed by getLock; range reads pair lockRead() with unlockRead(), and the
	 * shown mutators pair lockWrite() with unlockWrite().
	 */
	protected final ReadWriteLocking lock2 = new ReadWriteLockImpl();

	protected final Class xType;

	protected final Class yType;

	protected final RangeComparator xConverter;

	protected final RangeComparator yConverter;

	private final Range xRange;

	private final Range yRange;

	/**
	 * Instantiates a new abstract BaseSeries with the specified xType and yType
	 *
	 * @param xType the xType
	 * @param yType the yType
	 */
	protected BaseSeries(final Class xType, final Class yType) {
		this.xType = xType;
		this.yType = yType;
		xConverter = RangeFactory.createRange(xType).getComparator();
		yConverter = RangeFactory.createRange(yType).getComparator();
		xRange = RangeFactory.createRange(xType);
		yRange = RangeFactory.createRange(yType);
	}

	/**
	 * Gets the {@link RangeComparator} instance associated with the <b>Y-Axis</b> of this DataSeries.
	 * This is initialized based on the y type of the series.
	 */
	@Override
	public final RangeComparator getYConverter() {
		return yConverter;
	}

	/**
	 * Gets the {@link RangeComparator} instance associated with the <b>X-Axis</b> of this DataSeries.
	 * This is initialized based on the x type of the series.
	 */
	@Override
	public final RangeComparator getXConverter() {
		return xConverter;
	}

	@Override
	public final Range getYRange() {
		// unlockRead() runs in finally, so the lock is released even if a subclass fill throws.
		lock2.lockRead();
		try {
			fillYRange(yRange);
		} finally {
			lock2.unlockRead();
		}
		return yRange;
	}

	@Override
	public final Class getXType() {
		return xType;
	}

	@Override
	public final Class getYType() {
		return yType;
	}

	/**
	 * Gets a value indicating whether this instance is initialized.
	 *
	 * @return true, if is initialized
	 */
	public final boolean isInitialized() {
		return initialized;
	}

	/**
	 * Sets a value indicating whether this instance is initialized.
	 *
	 * @param initialized true, if is initialized; otherwise false.
	 */
	public final void setInitialized(final boolean initialized) {
		this.initialized = initialized;
	}

	@Override
	public final ReadWriteLocking getLock() {
		return lock2;
	}

	protected abstract void fillXRange(Range xRange);

	protected abstract void fillYRange(Range yRange);

	/**
	 * @return  The X axis' current range
	 */
	@Override
	public final Range getXRange() {
		lock2.lockRead();
		try {
			fillXRange(xRange);
		} finally {
			lock2.unlockRead();
		}
		return xRange;
	}

}
