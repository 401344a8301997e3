/*
 * Xy series storing y values in a second column kept index-aligned with the x values. Every
 * append, insert, removal, clear, reset and resize touches both columns, under lock2's c()/b() for
 * changes and a()/d() for range reads.
 */
package app.chart2;

import M3.r_2;
import M3.x_2;

/**
 * Represents a data-series consisting of a list of x values and a list of
 * y values.
 * <p>
 * The y values can be accessed by {@link #getYData()},
 * the x values by {@link #getDataSeries()}.
 */
public class ColumnDataSeries extends BaseDataSeries implements AppendableSeries {

	protected M3.i_2 yData;

	/**
	 * Instantiates a new Column data series.
	 */
	public ColumnDataSeries(
			Class xType,
			Class yType,
			a3.c_2 updateCalc) {
		super(xType, yType, updateCalc);
		yData = com.ixvevio.data.model.b_2.a(yType, 128);
	}

	public ColumnDataSeries(Class xType, Class yType) {
		// Defaults the update calculator to a new a3.b_2.
		this(xType, yType, new a3.b_2());
	}

	@Override
	protected void resize(int capacity) {
		super.resize(capacity);
		yData = com.ixvevio.data.model.a_2.c(yType, capacity);
	}

	public void insert(G3.b_2 x, G3.b_2 y) {
		lock2.c();
		try {
			// The old size is captured before the insert and passed to updateCalc.K2.
			int updateToIndex = data.size();
			data.Y0(x);
			yData.Y0(y);
			// Observers are notified before updateCalc sees the new value, while the lock is still
			// held.
			notifyObservers(1);
			updateCalc.K2(data, updateToIndex, x, isInitialized());
		} finally {
			lock2.b();
		}
	}

	/**
     * Appends X and Y values into the data tables.
     *
     * @param x An X-axis value
     * @param y An Y-axis value
     */
	@Override
	public void append(Comparable x, Comparable y) {
		lock2.c();
		try {
			data.add(x);
			yData.add(y);
			notifyObservers(1);
			updateCalc.R0(data, x, isInitialized());
		} finally {
			lock2.b();
		}
	}

	public void removeAt(int sliceIndex) {
		lock2.c();
		try {
			data.remove(sliceIndex);
			yData.remove(sliceIndex);
			notifyObservers(1);
			updateCalc.j3();
		} finally {
			lock2.b();
		}
	}

	@Override
	public SeriesType getType() {
		return SeriesType.Xy;
	}

	@Override
	public M3.g_2 getIndexRange(r_2 indexRange, boolean fill) {
		int lowerIndex = ((Integer) indexRange.i1()).intValue();
		lowerIndex = Math.max(lowerIndex, 0);
		int upperIndex = ((Integer) indexRange.p1()).intValue();
		// The inclusive upper index becomes an exclusive end capped at the count: 2..5 over 10
		// values gives bounds 2 and 6, and 8..12 gives 8 and 10.
		upperIndex = Math.min(upperIndex + 1, getCount());
		M3.g_2 out = x_2.b(yType);
		lock2.a();
		try {
			// fill, the interface's includeExtremeY, selects r1; otherwise s0 computes the range.
			if (fill) {
				yData.r1(lowerIndex, upperIndex, out);
			} else {
				yData.s0(lowerIndex, upperIndex, out);
			}
		} finally {
			lock2.d();
		}
		return out;
	}

	@Override
	protected void clearData() {
		super.clearData();
		yData.clear();
	}

	@Override
	protected void resetData() {
		super.resetData();
		yData = com.ixvevio.data.model.b_2.a(yType, 128);
	}

	@Override
	protected void fillYRange(M3.g_2 range) {
		yData.E0(range);
	}

	/**
	 *
	 * @return true if the series has x and y values.
	 */
	@Override
	public boolean hasData() {
		// Both columns must be non-empty for the series to count as having data.
		return super.hasData() && yData.size() > 0;
	}

	@Override
	public M3.i_2 getYData() {
		return yData;
	}

}
