/*
 * Axis label support that holds the built label list and formats Comparable values as major or
 * minor labels.
 */
package chart.label;

import java.util.List;

import core.AxisLabelSupport;

public interface LabelCollection extends AxisLabelSupport,LabelFormatter
    {
        List<CharSequence> getLabels();
        CharSequence formatMajorValue(Comparable data);
        CharSequence formatMinorValue(Comparable data);
    }
