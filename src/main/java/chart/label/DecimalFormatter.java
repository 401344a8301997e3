/*
 * Wraps a DecimalFormat that starts with the default pattern for the default locale. Formatting
 * and applyPattern both lock on that formatter, so calls from different threads never interleave
 * on it.
 */
package chart.label;

import java.text.DecimalFormat;

final class DecimalFormatter
    {
        private final DecimalFormat decimalFormat;
        //---------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------
        DecimalFormatter() {
            this.decimalFormat=new DecimalFormat();
        }
        final String format(double value) {
            synchronized(this.decimalFormat) {
                String result=this.decimalFormat.format(value);
                return result;
            }
        }
        final void setPattern(String pattern) {
            synchronized(this.decimalFormat) {
                this.decimalFormat.applyPattern(pattern);
            }
        }
    }
