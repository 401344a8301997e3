/*
 * Formatter that refreshes its patterns from axis label data and may fill a whole label list,
 * returning true when it did.
 */
package chart.label;

import com.ixvevio.core.model.DoubleValues;

import java.util.List;

import axis.LabelData;

public interface LabelProvider extends LabelFormatter
    {
        void updateFormat(LabelData data);
        boolean tryFillLabels(List<CharSequence> labels, DoubleValues values);
    }
