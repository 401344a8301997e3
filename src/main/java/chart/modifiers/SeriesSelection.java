/*
 * Choices for which series the controller's filter covers.
 */
package chart.modifiers;

public enum SeriesSelection
{
    AllSeries,
    AllVisibleSeries,
    SelectedSeries,
    UnselectedSeries,
}
