/*
 * Stand-in for the chart library's numeric axis data (the library is served by no registry).
 */
package axis;

public interface NumericAxisData extends LabelData
{
    LabelMode getLabelMode();
}
