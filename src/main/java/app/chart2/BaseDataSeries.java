/*
 * Holds a series' x values in a ValueList and turns an x axis window into an inclusive index range over
 * them. computeIndices either treats the window as indices or searches the stored values, then
 * clamps the result. calcRangeFromXCalc feeds that range to the subclass's getIndexRange.
 * updateCalc decides whether the search runs, and it is cleared whenever suspendUpdates empties or
 * replaces the storage.
 */
package app.chart2;

import app.util.Logger2;
import app.util.Preconditions;
import range.IntegerRange;
import range.Range;
import range.RangeFactory;
import search.SearchMode;
import util.TypeUtils;
import values.CoordinateCalculator;
import values.UpdateCalculator;
import values.ValueList;

/**
 * Encompasses logic and data structures used by different kind of DataSeries.
 * Responsible for data bounds support.
 */
public abstract class BaseDataSeries extends BaseSeries implements DataSeries {

	protected final UpdateCalculator updateCalc;

	protected ValueList data;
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
	protected BaseDataSeries(Class xType, Class yType, UpdateCalculator updateCalc) {
		super(xType, yType);
		this.updateCalc = updateCalc;
		this.data = new ValueList(128);
	}

	@Override
	public ValueList getDataSeries() {
		return data;
	}

	protected void resize(int capacity) {
		data = new ValueList(capacity);
	}

	private void applyCapacity() {
		if (pendingCapacity != null) {
			resize(pendingCapacity);
		} else {
			resetData();
		}
	}

	private void clampIndices(IntegerRange indices) {
		// Clamping runs only when isValidRange() is true: -3..50 over 10 values becomes 0..9. A minimum above
		// the maximum then resets the minimum to 0, so 7..5 becomes 0..5.
		if (indices.isValidRange()) {
			// Clamp so that values are in the bounds of the data series
			indices.setMinValue( Math.max(((Integer) indices.getLower()).intValue(), 0) );
			indices.setMaxValue( Math.min(((Integer) indices.getUpper()).intValue(), data.size() - 1) );
		}
		if (((Integer) indices.getLower()).compareTo((Integer) indices.getUpper()) > 0) {
			indices.setMinValue( 0 );
		}
		Logger2.getInstance().debug("DataSeries", "IndicesXRange: %s", indices);
	}

	private void calcIndexRange(
			IntegerRange out,
			double xAxisMin, double xAxisMax,
			SearchMode lowerRoundingMode,
			SearchMode upperRoundingMode) {
		// Starting at -1..-1 means a window that misses the data keeps that range after the early
		// return.
		final Integer minIndex = -1;
		final Integer maxIndex = -1;
		out.setBounds(minIndex, maxIndex);

		int dataCount = data.size();
		// Without isSortedAscending() the whole data is taken, so 10 values give 0..9.
		if (!isSortedAscending()) {
			// use the whole index range
			int count = dataCount - 1;
			out.setBoundsDouble(0.0, count);
			return;
		}
		// round to whole values for integer x types
		if (TypeUtils.isIntegerType(xType)) {
			xAxisMin = Math.floor(xAxisMin);
			xAxisMax = Math.ceil(xAxisMax);
		}
		Comparable minRange = (Comparable) xConverter.fromDouble(xAxisMin);
		Comparable maxRange = (Comparable) xConverter.fromDouble(xAxisMax);
		lock2.lockRead();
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
			boolean leftAlign = updateCalc.isSortedAscending();
			int indexMin = data.findIndex(minRange, lowerRoundingMode, leftAlign);
			int indexMax = data.findIndex(maxRange, upperRoundingMode, leftAlign);
			out.setBoundsDouble(indexMin, indexMax);
		} finally {
			lock2.unlockRead();
		}
	}

	@Override
	public final boolean isEvenlySpaced() {
		return updateCalc.isEvenlySpaced();
	}

	@Override
	public final void suspendUpdates(boolean isUpdateSuspended) {
		lock2.lockWrite();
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
			lock2.unlockWrite();
		}
	}

	protected void computeIndices(
			IntegerRange out,
			double xAxisMin, double xAxisMax,
			boolean useInterpolation) {
		// An empty series yields 0..-1, an empty range, and skips clamping.
		if (data.isEmpty()) {
			out.setBounds(0, -1);
			return;
		}
        if (useInterpolation) {
            // Interpolation treats the window as indices: 2.4..9.7 over 8 values gives 2..7.
            double minRange = Math.max(Math.floor(xAxisMin), 0.0);
            double maxRange = Math.min(Math.ceil(xAxisMax), data.size() - 1);
            out.setBoundsDouble(minRange, maxRange);
        } else {
            calcIndexRange(out, xAxisMin, xAxisMax,
                    SearchMode.RoundDown, SearchMode.RoundUp);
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
	public final boolean isSortedAscending() {
		return updateCalc.isSortedAscending();
	}

	/**
	 * Reset data
	 */
	protected void resetData() {
		data = new ValueList(128);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	protected void fillXRange(Range out) {
		// With isSortedAscending(), the first and last stored values are taken as the bounds and an empty series
		// uses the converter's getMinValue() and getMaxValue(); otherwise fillRange on the storage fills the range.
		if (isSortedAscending()) {
			if (!data.isEmpty()) {
				Comparable minX = (Comparable) data.get(0);
				Comparable maxX = (Comparable) data.get(data.size() - 1);
				out.setBounds(minX, maxX);
			} else {
				out.setBounds((Comparable) xConverter.getMinValue(), (Comparable) xConverter.getMaxValue());
			}
		} else {
			data.fillRange(out);
		}
	}

	@Override
	public final void fillIndices(IntegerRange out, CoordinateCalculator xCoordCalc) {
		computeIndices(out,
				xCoordCalc.getVisibleMin(),
				xCoordCalc.getVisibleMax(),
				xCoordCalc.isCategoryAxis());
	}

	/**
	 * Calculates the y range of the indices covered by the x coordinate calculator.
	 */
	@Override
	public final Range calcRangeFromXCalc(
			CoordinateCalculator xCoordCalc, boolean includeExtremeY) {

		Preconditions.checkNotNull(xCoordCalc, "xCoordCalc");

		IntegerRange indices = new IntegerRange();
		computeIndices(indices,
				xCoordCalc.getVisibleMin(),
				xCoordCalc.getVisibleMax(),
				xCoordCalc.isCategoryAxis());
		if (indices.isValidRange()) {
			return getIndexRange(indices, includeExtremeY);
		}
		// When isValidRange() is false, the y range comes from the converter's getMaxValue() and getMinValue() values.
		return RangeFactory.createRangeWithBounds(yType,
				(Comparable) yConverter.getMaxValue(), (Comparable) yConverter.getMinValue());
	}
}
