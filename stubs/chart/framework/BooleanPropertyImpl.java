/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: a boolean setting that tells a listener of changes.
 */
package chart.framework;

public class BooleanPropertyImpl implements BooleanProperty
{
    public interface Listener
    {
        void onChanged(boolean oldValue, boolean newValue);
    }

    private final Listener listener;

    private boolean value;

    public BooleanPropertyImpl(Listener listener, boolean value)
    {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public boolean get()
    {
        return value;
    }

    @Override
    public void set(boolean newValue)
    {
        if (value == newValue)
            return;
        boolean oldValue = value;
        value = newValue;
        listener.onChanged(oldValue, newValue);
    }
}
