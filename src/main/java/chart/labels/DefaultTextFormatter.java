/*
 * Implements the formatter by ignoring the raw text and returning the measured string unchanged.
 */
package chart.labels;

public class DefaultTextFormatter implements TextFormatter
{
    @Override
    public CharSequence format(String text, String measured)
    {
        return measured;
    }
}
