/*
 * Contract that maps a text plus its measured string to a character sequence.
 */
package chart.labels;

public interface TextFormatter
{
    CharSequence format(String text, String measured);
}
