/*
 * Turns a numeric axis value into major or minor label text.
 */
package chart.label;

public interface LabelFormatter
    {
        CharSequence formatMinor(double value);
        CharSequence formatMajor(double value);
    }
