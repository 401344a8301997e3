/*
 * Xy series storing y values in a second column kept index-aligned with the x values. Every
 * append, insert, removal, clear, reset and resize touches both columns, under lock2's lockWrite()/unlockWrite()
 * for changes and lockRead()/unlockRead() for range reads.
 */
package app.chart2;

import java.util.Collection;

import range.IntegerRange;
import range.Range;
import range.RangeFactory;
import values.DefaultUpdateCalculator;
import values.UpdateCalculator;
import values.ValueList;

/**
 * Represents a data-series consisting of a list of x values and a list of
 * y values.
 * <p>
 * The y values can be accessed by {@link #getYData()},
 * the x values by {@link #getDataSeries()}.
 */
public class ColumnDataSeries extends BaseDataSeries implements AppendableSeries {

	protected ValueList yData;

	/**
	 * Instantiates a new Column data series.
	 */
	public ColumnDataSeries(
			Class xType,
			Class yType,
			UpdateCalculator updateCalc) {
		super(xType, yType, updateCalc);
		yData = new ValueList(128);
	}

	public ColumnDataSeries(Class xType, Class yType) {
		// Defaults the update calculator to a new DefaultUpdateCalculator.
		this(xType, yType, new DefaultUpdateCalculator());
	}

	@Override
	protected void resize(int capacity) {
		super.resize(capacity);
		yData = new ValueList(capacity);
	}

	public void insert(Collection x, Collection y) {
		lock2.lockWrite();
		try {
			// The old size is captured before the insert and passed to updateCalc.onInsert.
			int updateToIndex = data.size();
			data.addAll(x);
			yData.addAll(y);
			// Observers are notified before updateCalc sees the new value, while the lock is still
			// held.
			notifyObservers(1);
			updateCalc.onInsert(data, updateToIndex, x, isInitialized());
		} finally {
			lock2.unlockWrite();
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
		lock2.lockWrite();
		try {
			data.add(x);
			yData.add(y);
			notifyObservers(1);
			updateCalc.onAppend(data, x, isInitialized());
		} finally {
			lock2.unlockWrite();
		}
	}

	public void removeAt(int sliceIndex) {
		lock2.lockWrite();
		try {
			data.remove(sliceIndex);
			yData.remove(sliceIndex);
			notifyObservers(1);
			updateCalc.onRemove();
		} finally {
			lock2.unlockWrite();
		}
	}

	@Override
	public SeriesType getType() {
		return SeriesType.Xy;
	}

	@Override
	public Range getIndexRange(IntegerRange indexRange, boolean fill) {
		int lowerIndex = ((Integer) indexRange.getLower()).intValue();
		lowerIndex = Math.max(lowerIndex, 0);
		int upperIndex = ((Integer) indexRange.getUpper()).intValue();
		// The inclusive upper index becomes an exclusive end capped at the count: 2..5 over 10
		// values gives bounds 2 and 6, and 8..12 gives 8 and 10.
		upperIndex = Math.min(upperIndex + 1, getCount());
		Range out = RangeFactory.createRange(yType);
		lock2.lockRead();
		try {
			// fill, the interface's includeExtremeY, selects fillRange; otherwise fillPositiveRange computes the range.
			if (fill) {
				yData.fillRange(lowerIndex, upperIndex, out);
			} else {
				yData.fillPositiveRange(lowerIndex, upperIndex, out);
			}
		} finally {
			lock2.unlockRead();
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
		yData = new ValueList(128);
	}

	@Override
	protected void fillYRange(Range range) {
		yData.fillRange(range);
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
	public ValueList getYData() {
		return yData;
	}

}
