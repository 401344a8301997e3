/*
 * Label collection for date-time axes. It binds DateTimeAxisData to a locking provider whose
 * delegate is a DateTimeLabelFormatter unless another one is supplied.
 */
package chart.label;

import axis.DateTimeAxisData;

public class DateAxisLabelProvider extends LockingLabelProvider
    {
        public DateAxisLabelProvider() {
            this(new DateTimeLabelFormatter());
        }
        //---------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------
        public DateAxisLabelProvider(LabelProvider provider) {
            super(DateTimeAxisData.class,provider);
        }
    }
