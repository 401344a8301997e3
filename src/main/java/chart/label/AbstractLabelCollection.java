/*
 * Keeps an axis's tick labels up to date. update empties the list, reads tick values from the axis
 * tick source, and, when there are ticks and the axis draws labels, adds one formatted label per
 * tick through fillLabels. Subclasses supply formatMajor and may override canFillLabels or
 * fillLabels. getLabels returns the same list object after every rebuild, so holders of it see new
 * contents in place.
 */
package chart.label;

import com.ixvevio.core.model.DoubleValues;

import java.util.ArrayList;
import java.util.List;

import core.AxisDataSeries;

public abstract class AbstractLabelCollection extends AxisDataSeries implements LabelCollection
    {
        /**
         * A single list is reused for the object's lifetime; it is cleared and never replaced.
         */
        private final ArrayList<CharSequence> labels;
        //---------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------
        protected AbstractLabelCollection(Class<?> classType) {
            super(classType);
            labels=new ArrayList<>();
        }
        //---------------------------------------------------------------
        // Public methods
        //---------------------------------------------------------------
        @Override
        public void update() {
            // Clearing first means that with no ticks, or with labels turned off, the list ends
            // empty instead of keeping stale text.
            labels.clear();
            DoubleValues values=axis.getTickSource().getTicks().getValues();
            if(canFillLabels(values)) {
                this.fillLabels(labels,values);
            }
        }
        @Override
        public final List<CharSequence> getLabels()
        {
            return labels;
        }
        //---------------------------------------------------------------
        // Protected methods
        //---------------------------------------------------------------
        protected boolean canFillLabels(DoubleValues doubleValues)
        {
            // Labels are filled only when at least one tick exists and the axis has label drawing
            // switched on.
            return doubleValues.size()>0 && axis.getDrawLabels();
        }
        protected void fillLabels(List<CharSequence> labels, DoubleValues tickCoordinates)
        {
            // Only the first size() entries of the backing array are read. For example, ticks 0, 5
            // and 10 add formatMajor(0), formatMajor(5) and formatMajor(10) in tick order.
            int count=tickCoordinates.size();
            double[] tickCoordinatesData=tickCoordinates.getItemsArray();
            for(int i=0;i<count;i++) {
                double value=tickCoordinatesData[i];
                labels.add(this.formatMajor(value));
            }
        }
    }
