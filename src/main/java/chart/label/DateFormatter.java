/*
 * Wraps a SimpleDateFormat and locks on that same object for both formatting and pattern changes.
 * SimpleDateFormat is not thread-safe, and the shared lock keeps a pattern swap from interleaving
 * with a format call.
 */
package chart.label;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DateFormatter
    {
        private final SimpleDateFormat dateFormat;
        //---------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------
        DateFormatter(SimpleDateFormat dateFormat) {
            this.dateFormat=dateFormat;
        }
        final String format(Date date) {
            synchronized(this.dateFormat) {
                String result=this.dateFormat.format(date);
                return result;
            }
        }
        final void setPattern(String pattern) {
            synchronized(this.dateFormat) {
                this.dateFormat.applyPattern(pattern);
            }
        }
    }
