/*
 * Stand-in for the chart library's X/Y data series (the library is served by no registry).
 * Written from the chart fragments (TotalPowerHistory, PhaseHistory, PowerUsageChart, UsageChart):
 * a list of (x, y) points where x is a Date or a Double and y a Double. Dates are held as
 * milliseconds since the epoch, which is also what the date axes work in.
 */
package dataseries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ixvevio.core.model.DoubleValues;

import data.DataSeries;
import search.SearchMode;
import values.DateValues;

public class XyDataSeries<TX extends Comparable, TY extends Comparable> implements DataSeries
{
    /** Told when the points change. */
    public interface Observer
    {
        void onDataSeriesChanged(XyDataSeries series);
    }

    /** Read access to the X or Y values, in the series' value type. */
    public final class Values<T>
    {
        private final DoubleValues values;
        private final Class<T> type;

        private Values(DoubleValues values, Class<T> type)
        {
            this.values = values;
            this.type = type;
        }

        public T get(int index)
        {
            return type.cast(fromDouble(type, values.get(index)));
        }

        /**
         * Index of {@code value}: the exact point or, by {@code mode}, the nearest, the one before or
         * the one after; -1 when there is none. {@code isSorted} allows a binary search.
         */
        public int findIndex(T value, SearchMode mode, boolean isSorted)
        {
            return XyDataSeries.findIndex(values, toDouble(value), mode, isSorted);
        }
    }

    private final Class<TX> xType;
    private final Class<TY> yType;
    private final DoubleValues xValues = new DoubleValues();
    private final DoubleValues yValues = new DoubleValues();
    private final ArrayList<Observer> observers = new ArrayList<>();

    private String seriesName;
    private boolean acceptsUnsortedData;
    private boolean sorted = true;
    private int fifoCapacity;

    public XyDataSeries(Class<TX> xType, Class<TY> yType)
    {
        this.xType = xType;
        this.yType = yType;
    }

    // ----- points

    public void append(DoubleValues x, DoubleValues y)
    {
        synchronized (this)
        {
            for (int i = 0, count = Math.min(x.size(), y.size()); i < count; i++)
                appendPoint(x.get(i), y.get(i));
            trimToCapacity();
        }
        notifyObservers();
    }

    public void append(DateValues x, DoubleValues y)
    {
        synchronized (this)
        {
            for (int i = 0, count = Math.min(x.size(), y.size()); i < count; i++)
                appendPoint(x.get(i).getTime(), y.get(i));
            trimToCapacity();
        }
        notifyObservers();
    }

    public void append(Date x, double y)
    {
        synchronized (this)
        {
            appendPoint(x.getTime(), y);
            trimToCapacity();
        }
        notifyObservers();
    }

    /** Replaces all points with the given ones. */
    public void updateData(DateValues x, DoubleValues y)
    {
        synchronized (this)
        {
            xValues.clear();
            yValues.clear();
            sorted = true;
            for (int i = 0, count = Math.min(x.size(), y.size()); i < count; i++)
                appendPoint(x.get(i).getTime(), y.get(i));
            trimToCapacity();
        }
        notifyObservers();
    }

    public void clear()
    {
        synchronized (this)
        {
            xValues.clear();
            yValues.clear();
            sorted = true;
        }
        notifyObservers();
    }

    private void appendPoint(double x, double y)
    {
        int count = xValues.size();
        if (count > 0 && x < xValues.get(count - 1))
            sorted = false;
        xValues.add(x);
        yValues.add(y);
    }

    /** With a positive FIFO capacity the oldest points go once the series holds more. */
    private void trimToCapacity()
    {
        int excess = xValues.size() - fifoCapacity;
        if (fifoCapacity <= 0 || excess <= 0)
            return;
        double[] xs = xValues.getItemsArray();
        double[] ys = yValues.getItemsArray();
        int count = xValues.size();
        xValues.clear();
        yValues.clear();
        for (int i = excess; i < count; i++)
        {
            xValues.add(xs[i]);
            yValues.add(ys[i]);
        }
    }

    // ----- settings

    public void setSeriesName(String name)
    {
        this.seriesName = name;
    }

    public String getSeriesName()
    {
        return seriesName;
    }

    public void setAcceptsUnsortedData(boolean accepts)
    {
        this.acceptsUnsortedData = accepts;
    }

    /** Tells the series its X values are in ascending order. */
    public void setSorted(boolean sorted)
    {
        this.sorted = sorted;
    }

    public void setFifoCapacity(int capacity)
    {
        this.fifoCapacity = capacity;
    }

    // ----- reading

    @Override
    public synchronized int getCount()
    {
        return xValues.size();
    }

    public boolean hasValues()
    {
        return getCount() > 0;
    }

    public boolean isEmpty()
    {
        return getCount() == 0;
    }

    public Values<TX> getXValues()
    {
        return new Values<>(xValues, xType);
    }

    public Values<TY> getYValues()
    {
        return new Values<>(yValues, yType);
    }

    /** The Y values as doubles. */
    public synchronized List<Double> getYValueList()
    {
        ArrayList<Double> list = new ArrayList<>(yValues.size());
        for (int i = 0; i < yValues.size(); i++)
            list.add(yValues.get(i));
        return list;
    }

    /** The X value of point {@code index} in axis units (milliseconds for dates). */
    public synchronized double getXDouble(int index)
    {
        return xValues.get(index);
    }

    public synchronized double getYDouble(int index)
    {
        return yValues.get(index);
    }

    // ----- observers

    public void addObserver(Observer observer)
    {
        synchronized (observers)
        {
            if (!observers.contains(observer))
                observers.add(observer);
        }
    }

    public void removeObserver(Observer observer)
    {
        synchronized (observers)
        {
            observers.remove(observer);
        }
    }

    private void notifyObservers()
    {
        Observer[] copy;
        synchronized (observers)
        {
            copy = observers.toArray(new Observer[0]);
        }
        for (Observer observer : copy)
            observer.onDataSeriesChanged(this);
    }

    // ----- conversions

    static double toDouble(Object value)
    {
        if (value instanceof Date)
            return ((Date) value).getTime();
        return ((Number) value).doubleValue();
    }

    static Object fromDouble(Class<?> type, double value)
    {
        if (type == Date.class)
            return new Date((long) value);
        if (type == Float.class)
            return (float) value;
        if (type == Integer.class)
            return (int) value;
        if (type == Long.class)
            return (long) value;
        return value;
    }

    static int findIndex(DoubleValues values, double value, SearchMode mode, boolean isSorted)
    {
        int count = values.size();
        if (count == 0)
            return -1;
        if (!isSorted)
        {
            int best = -1;
            for (int i = 0; i < count; i++)
            {
                double v = values.get(i);
                if (v == value)
                    return i;
                if (mode == SearchMode.Nearest && (best < 0 || Math.abs(v - value) < Math.abs(values.get(best) - value)))
                    best = i;
                else if (mode == SearchMode.RoundDown && v < value && (best < 0 || v > values.get(best)))
                    best = i;
                else if (mode == SearchMode.RoundUp && v > value && (best < 0 || v < values.get(best)))
                    best = i;
            }
            return best;
        }
        int low = 0;
        int high = count - 1;
        while (low <= high)
        {
            int mid = (low + high) >>> 1;
            double v = values.get(mid);
            if (v < value)
                low = mid + 1;
            else if (v > value)
                high = mid - 1;
            else
                return mid;
        }
        // low is the first index above value, high the last below it.
        switch (mode)
        {
            case RoundDown:
                return high >= 0 ? high : -1;
            case RoundUp:
                return low < count ? low : -1;
            case Nearest:
                if (high < 0)
                    return low;
                if (low >= count)
                    return high;
                return value - values.get(high) <= values.get(low) - value ? high : low;
            default:
                return -1;
        }
    }
}
