/*
 * Creates default ranges by value class, using a static map from boxed number and Date classes to
 * suppliers, and copies ranges through clone. Each supplier returns a new range on every call.
 * createRange returns a default instance with its initial bounds; createRangeWithBounds also sets
 * the bounds; both return null for any class not in the map.
 */
package range;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.util.Logger2;
import util.callbacks.Supplier;

public abstract class RangeFactory
{
    public static final Supplier doubleFactory = new Supplier()
    {
        @Override
        public Range get()
        {
            return new DoubleRange();
        }
    };
    public static final Supplier floatFactory = new Supplier()
    {
        @Override
        public Range get()
        {
            return new FloatRange();
        }
    };
    public static final Supplier integerFactory = new Supplier()
    {
        @Override
        public Range get()
        {
            // Integer maps to IntegerSpanRange rather than IntegerRange, so callers get its
            // zero-span expansion and no non-negative validity check.
            return new IntegerSpanRange();
        }
    };
    public static final Supplier shortFactory = new Supplier()
    {
        @Override
        public Range get()
        {
            return new ShortRange();
        }
    };
    public static final Supplier longFactory = new Supplier()
    {
        @Override
        public Range get()
        {
            return new LongRange();
        }
    };
    public static final Supplier dateFactory = new Supplier()
    {
        @Override
        public Range get()
        {
            return new DateRange();
        }
    };
    /**
     * Lookup uses exact Class keys, so a subclass of Date, or any number type not listed, finds no
     * supplier.
     */
    private static final Map<Class, Supplier> factoriesByType = new HashMap<>();

    static {
        factoriesByType.put(Double.class, doubleFactory);
        factoriesByType.put(Float.class, floatFactory);
        factoriesByType.put(Integer.class, integerFactory);
        factoriesByType.put(Short.class, shortFactory);
        factoriesByType.put(Long.class, longFactory);
        factoriesByType.put(Date.class, dateFactory);
    }

    public static Range copyRange(Range range)
    {
        try
        {
            // lets the compiler accept the handler below
            if (false)
                throw new CloneNotSupportedException();
            // Only CloneNotSupportedException is caught, so a null range still throws
            // NullPointerException here.
            return (Range) range.clone();
        } catch (CloneNotSupportedException exception)
        {
            Logger2.getInstance().logException(exception);
            return null;
        }
    }

    public static Range createRange(Class type)
    {
        Supplier factory = (Supplier) factoriesByType.get(type);
        return factory != null ? (Range) factory.get() : null;
    }

    public static Range createRangeWithBounds(Class type, Comparable start, Comparable end)
    {
        Supplier factory = (Supplier) factoriesByType.get(type);
        if (factory != null)
        {
            Range range = (Range) factory.get();
            // The fresh range starts at its default bounds; if start and end equal those,
            // setBounds skips the write, which changes nothing since no observer has been added
            // yet.
            range.setBounds(start, end);
            return range;
        } else
            return null;
    }

}
