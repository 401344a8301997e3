/*
 * Label collection for numeric axes. By default its delegate switches formatters whenever the axis
 * label mode changes.
 */
package chart.label;

import axis.NumericAxisData;

public class NumericAxisLabelProvider extends LockingLabelProvider
    {
        public NumericAxisLabelProvider() {
            this(new ModeLabelProviderFactory());
        }
        public NumericAxisLabelProvider(LabelProvider provider) {
            super(NumericAxisData.class,provider);
        }
    }
