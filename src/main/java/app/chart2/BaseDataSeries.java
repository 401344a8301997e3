/*
 * Holds a series' x values in a q_2 and turns an x axis window into an inclusive index range over
 * them. computeIndices either treats the window as indices or searches the stored values, then
 * clamps the result. calcRangeFromXCalc feeds that range to the subclass's getIndexRange.
 * updateCalc decides whether the search runs, and it is cleared whenever suspendUpdates empties or
 * replaces the storage.
 */
package app.chart2;

import M3.q_2;
import M3.r_2;
import M3.x_2;

/**
 * Encompasses logic and data structures used by different kind of DataSeries.
 * Responsible for data bounds support.
 */
public abstract class BaseDataSeries extends BaseSeries implements DataSeries {

	protected final a3.c_2 updateCalc;

	protected q_2 data;
	/**
	 * When set, applyCapacity resizes to it instead of resetting to the default 128 slots.
	 */
	private Integer pendingCapacity = null;

	/**
	 * Create a data record.
	 *
	 * @param xType the x type.
	 * @param yType the y type.
	 * @param updateCalc update calculation handler.
	 */
	protected BaseDataSeries(Class xType, Class yType, a3.c_2 updateCalc) {
		super(xType, yType);
		this.updateCalc = updateCalc;
		this.data = com.ixvevio.data.model.b_2.b(xType, 128);
	}

	@Override
	public q_2 getDataSeries() {
		return data;
	}

	protected void resize(int capacity) {
		data = com.ixvevio.data.model.a_2.d(xType, capacity);
	}

	private void applyCapacity() {
		if (pendingCapacity != null) {
			resize(pendingCapacity);
		} else {
			resetData();
		}
	}

	private void clampIndices(r_2 indices) {
		// Clamping runs only when Z() is true: -3..50 over 10 values becomes 0..9. A minimum above
		// the maximum then resets the minimum to 0, so 7..5 becomes 0..5.
		if (indices.Z()) {
			// Clamp so that values are in the bounds of the data series
			indices.d( Math.max(((Integer) indices.i1()).intValue(), 0) );
			indices.c( Math.min(((Integer) indices.p1()).intValue(), data.size() - 1) );
		}
		if (((Integer) indices.i1()).compareTo((Integer) indices.p1()) > 0) {
			indices.d( 0 );
		}
		I3.l_2.b().e("DataSeries", "IndicesXRange: %s", indices);
	}

	private void calcIndexRange(
			r_2 out,
			double xAxisMin, double xAxisMax,
			N3.b_2 lowerRoundingMode,
			N3.b_2 upperRoundingMode) {
		// Starting at -1..-1 means a window that misses the data keeps that range after the early
		// return.
		final Integer minIndex = -1;
		final Integer maxIndex = -1;
		out.F0(minIndex, maxIndex);

		int dataCount = data.size();
		// Without v1() the whole data is taken, so 10 values give 0..9.
		if (!v1()) {
			// use the whole index range
			int count = dataCount - 1;
			out.o0(0.0, count);
			return;
		}
		// round to whole values for integer x types
		if (I3.k_2.c(xType)) {
			xAxisMin = Math.floor(xAxisMin);
			xAxisMax = Math.ceil(xAxisMax);
		}
		Comparable minRange = (Comparable) xConverter.d(xAxisMin);
		Comparable maxRange = (Comparable) xConverter.d(xAxisMax);
		lock2.a();
		try {
			Comparable firstXvalue = (Comparable) data.get(0);
			Comparable lastXValue = (Comparable) data.get(dataCount - 1);
			// The window overlaps only if the last value is at or above its minimum and the first
			// value is at or below its maximum; data 10..20 against a window of 25..30 returns
			// early.
			boolean xAxisInBounds = lastXValue.compareTo(minRange) >= 0 &&
					firstXvalue.compareTo(maxRange) <= 0;
			if (!xAxisInBounds) {
				// beyond bounds so out of range
				return;
			}
			boolean leftAlign = updateCalc.v1();
			int indexMin = data.i0(minRange, lowerRoundingMode, leftAlign);
			int indexMax = data.i0(maxRange, upperRoundingMode, leftAlign);
			out.o0(indexMin, indexMax);
		} finally {
			lock2.d();
		}
	}

	@Override
	public final boolean G3() {
		return updateCalc.G3();
	}

	@Override
	public final void suspendUpdates(boolean isUpdateSuspended) {
		lock2.c();
		try {
			// true empties the existing storage, while false replaces it with fresh storage;
			// either way observers get code 2 and updateCalc is cleared before the lock is
			// released.
			if (isUpdateSuspended) {
				clearData();
			} else {
				applyCapacity();
			}
			notifyObservers(2);
			updateCalc.clear();
		} finally {
			lock2.b();
		}
	}

	protected void computeIndices(
			r_2 out,
			double xAxisMin, double xAxisMax,
			boolean useInterpolation) {
		// An empty series yields 0..-1, an empty range, and skips clamping.
		if (data.isEmpty()) {
			out.F0(0, -1);
			return;
		}
        if (useInterpolation) {
            // Interpolation treats the window as indices: 2.4..9.7 over 8 values gives 2..7.
            double minRange = Math.max(Math.floor(xAxisMin), 0.0);
            double maxRange = Math.min(Math.ceil(xAxisMax), data.size() - 1);
            out.o0(minRange, maxRange);
        } else {
            calcIndexRange(out, xAxisMin, xAxisMax,
                    N3.b_2.RoundDown, N3.b_2.RoundUp);
        }
		clampIndices(out);
	}

	/**
	 * Clears the x values.
	 */
	protected void clearData() {
		data.clear();
	}

	@Override
	public final boolean v1() {
		return updateCalc.v1();
	}

	/**
	 * Reset data
	 */
	protected void resetData() {
		data = com.ixvevio.data.model.b_2.b(xType, 128);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	protected void fillXRange(M3.g_2 out) {
		// With v1(), the first and last stored values are taken as the bounds and an empty series
		// uses the converter's g() and b(); otherwise E0 on the storage fills the range.
		if (v1()) {
			if (!data.isEmpty()) {
				Comparable minX = (Comparable) data.get(0);
				Comparable maxX = (Comparable) data.get(data.size() - 1);
				out.F0(minX, maxX);
			} else {
				out.F0((Comparable) xConverter.g(), (Comparable) xConverter.b());
			}
		} else {
			data.E0(out);
		}
	}

	@Override
	public final void fillIndices(r_2 out, e3.a_2 xCoordCalc) {
		computeIndices(out,
				xCoordCalc.v(),
				xCoordCalc.r(),
				xCoordCalc.I());
	}

	/**
	 * Calculates the y range of the indices covered by the x coordinate calculator.
	 */
	@Override
	public final M3.g_2 calcRangeFromXCalc(
			e3.a_2 xCoordCalc, boolean includeExtremeY) {

		I3.g_2.g(xCoordCalc, "xCoordCalc");

		r_2 indices = new r_2();
		computeIndices(indices,
				xCoordCalc.v(),
				xCoordCalc.r(),
				xCoordCalc.I());
		if (indices.Z()) {
			return getIndexRange(indices, includeExtremeY);
		}
		// When Z() is false, the y range comes from the converter's b() and g() values.
		return x_2.c(yType,
				(Comparable) yConverter.b(), (Comparable) yConverter.g());
	}
}
