/*
 * Formats axis values as dates, converting each double to a Date through ValueConverter and
 * rendering it with a major or a minor pattern. updatePatterns picks the major pattern from the
 * width of the visible range: the axis date format when the range is wider than one day, the time
 * format otherwise, each with a fixed default when empty. The minor pattern is the axis minor
 * format, or the major pattern when that is empty. Until updateFormat runs, both patterns are "dd
 * MMM yyyy".
 */
package chart.label;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.util.NumberUtils;
import app.util.StringUtils;
import app.util.ValueConverter;
import range.Range;
import axis.DateTimeAxisData;
import axis.LabelData;

public class DateTimeLabelFormatter extends DefaultLabelProvider
    {
        /**
         * One day expressed in axis units through NumberUtils.fromDays.
         */
        private static final double rangeThreshold=NumberUtils.fromDays(1.0d);
        private final DateFormatter primaryFormatter;
        private final DateFormatter secondaryFormatter;
        //---------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------
        public DateTimeLabelFormatter() {
            this(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()),new SimpleDateFormat("dd MMM yyyy",Locale.getDefault()));
        }
        public DateTimeLabelFormatter(SimpleDateFormat primaryFormat,SimpleDateFormat secondaryFormat) {
            this.primaryFormatter=new DateFormatter(primaryFormat);
            this.secondaryFormatter=new DateFormatter(secondaryFormat);
        }
        //---------------------------------------------------------------
        // Public methods
        //---------------------------------------------------------------
        public void updatePatterns(DateTimeAxisData axisData) {
            Range range=axisData.getVisibleRange();
            double lower=range.getLowerValue();
            String pattern;
            // Wide ranges show dates, narrow ones show times of day
            if(range.getUpperValue()-lower>rangeThreshold) {
                pattern=axisData.getTextFormat();
                if(StringUtils.isEmpty(pattern)) {
                    pattern="dd MMM yyyy";
                }
            }else {
                pattern=axisData.getTimeTextFormat();
                if(StringUtils.isEmpty(pattern)) {
                    pattern="HH:mm:ss";
                }
            }
            String minorPattern=axisData.getMinorTextFormat();
            String secondaryPattern=minorPattern;
            if(StringUtils.isEmpty(minorPattern)) {
                secondaryPattern=pattern;
            }
            this.primaryFormatter.setPattern(pattern);
            this.secondaryFormatter.setPattern(secondaryPattern);
        }
        @Override
        public CharSequence formatMinor(double value) {
            return this.secondaryFormatter.format(ValueConverter.toDate(value));
        }
        @Override
        public CharSequence formatMajor(double value) {
            return this.primaryFormatter.format(ValueConverter.toDate(value));
        }
        @Override
        public void updateFormat(LabelData data) {
            // Any LabelData that is not DateTimeAxisData makes this cast throw ClassCastException.
            this.updatePatterns((DateTimeAxisData)data);
        }
    }
