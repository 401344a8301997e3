/*
 * Base for chart series that fixes the x and y value types at construction and picks a converter
 * and a range object for each. Subclasses supply fillXRange and fillYRange. getXRange and
 * getYRange call them under lock2 and hand back the same range object every time, so a caller's
 * earlier result is overwritten by the next call.
 */
package app.chart2;

import M3.x_2;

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
	 * Shared with subclasses and exposed by getLock; range reads pair a() with d(), and the shown
	 * mutators pair c() with b().
	 */
	protected final l3.d_2 lock2 = new l3.g_2();

	protected final Class xType;

	protected final Class yType;

	protected final O3.b_2 xConverter;

	protected final O3.b_2 yConverter;

	private final M3.g_2 xRange;

	private final M3.g_2 yRange;

	/**
	 * Instantiates a new abstract BaseSeries with the specified xType and yType
	 *
	 * @param xType the xType
	 * @param yType the yType
	 */
	protected BaseSeries(final Class xType, final Class yType) {
		this.xType = xType;
		this.yType = yType;
		xConverter = O3.a_2.a(xType);
		yConverter = O3.a_2.a(yType);
		xRange = x_2.b(xType);
		yRange = x_2.b(yType);
	}

	/**
	 * Gets the {@link O3.b_2} instance associated with the <b>Y-Axis</b> of this DataSeries.
	 * This is initialized based on the y type of the series.
	 */
	@Override
	public final O3.b_2 getYConverter() {
		return yConverter;
	}

	/**
	 * Gets the {@link O3.b_2} instance associated with the <b>X-Axis</b> of this DataSeries.
	 * This is initialized based on the x type of the series.
	 */
	@Override
	public final O3.b_2 getXConverter() {
		return xConverter;
	}

	@Override
	public final M3.g_2 getYRange() {
		// d() runs in finally, so the lock is released even if a subclass fill throws.
		lock2.a();
		try {
			fillYRange(yRange);
		} finally {
			lock2.d();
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
	public final l3.d_2 getLock() {
		return lock2;
	}

	protected abstract void fillXRange(M3.g_2 xRange);

	protected abstract void fillYRange(M3.g_2 yRange);

	/**
	 * @return  The X axis' current range
	 */
	@Override
	public final M3.g_2 getXRange() {
		lock2.a();
		try {
			fillXRange(xRange);
		} finally {
			lock2.d();
		}
		return xRange;
	}

}
