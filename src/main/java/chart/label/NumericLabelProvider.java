/*
 * Formats numbers with two DecimalFormat patterns, one for major labels and one for minor labels,
 * both set in updateFormat. Before the first update, both use DecimalFormat's default pattern.
 */
package chart.label;

import app.util.StringUtils;
import axis.LabelData;

public class NumericLabelProvider extends DefaultLabelProvider
    {
        private final DecimalFormatter primaryFormatter=new DecimalFormatter();
        private final DecimalFormatter secondaryFormatter=new DecimalFormatter();
        @Override
        public CharSequence formatMinor(double value) {
            return this.secondaryFormatter.format(value);
        }
        @Override
        public CharSequence formatMajor(double value) {
            return this.primaryFormatter.format(value);
        }
        @Override
        public void updateFormat(LabelData data) {
            String textFormat=data.getTextFormat();
            String minorFormat=data.getMinorTextFormat();
            String pattern=textFormat;
            // With no text format set, "0.###" allows up to three decimals: 2.5 becomes "2.5" and
            // 1/3 becomes "0.333", using the locale's decimal separator.
            if(StringUtils.isEmpty(textFormat)) {
                pattern="0.###";
            }
            String secondaryPattern;
            // An empty minor format makes minor labels use the same pattern as major labels.
            if(StringUtils.isEmpty(minorFormat)) {
                secondaryPattern=pattern;
            }else {
                secondaryPattern=minorFormat;
            }
            this.primaryFormatter.setPattern(pattern);
            this.secondaryFormatter.setPattern(secondaryPattern);
        }
    }
