/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in the chart code: an enum setting that tells a listener of changes.
 */
package chart.framework;

public class EnumPropertyImpl implements EnumProperty
{
    public interface Listener
    {
        void onChanged(Object oldValue, Object newValue);
    }

    private final Listener listener;

    private Object value;

    public EnumPropertyImpl(Listener listener, Object value)
    {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void set(Object newValue)
    {
        if (value == newValue)
            return;
        Object oldValue = value;
        value = newValue;
        listener.onChanged(oldValue, newValue);
    }
}
