/*
 * Forwards every formatting call to an inner LabelProvider chosen by the axis label mode, which
 * subclasses build in createProvider. updateFormat reads the mode from NumericAxisData, rebuilds
 * the delegate only when the mode has changed, and then passes the data on so the delegate
 * refreshes its patterns. A new instance starts in mode None.
 */
package chart.label;

import axis.LabelData;
import axis.LabelMode;
import axis.NumericAxisData;

public abstract class AbstractModeLabelProvider extends DefaultLabelProvider
    {
        private LabelMode mode;
        private LabelProvider currentProvider;
        //---------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------
        protected AbstractModeLabelProvider(){
            this.mode=LabelMode.None;
            // This call runs inside the superclass constructor, before any subclass field
            // initializers, so createProvider implementations must not depend on their own
            // instance fields.
            this.currentProvider=createProvider(this.mode);
        }
        //---------------------------------------------------------------
        // Protected methods
        //---------------------------------------------------------------
        protected abstract LabelProvider createProvider(LabelMode mode);
        //---------------------------------------------------------------
        // Public methods
        //---------------------------------------------------------------
        @Override
        public CharSequence formatMinor(double value) {
            return this.currentProvider.formatMinor(value);
        }
        @Override
        public CharSequence formatMajor(double value) {
            return this.currentProvider.formatMajor(value);
        }
        @Override
        public void updateFormat(LabelData data) {
            // Any LabelData that is not NumericAxisData makes this cast throw ClassCastException.
            this.updateProvider((NumericAxisData)data);
        }
        public void updateProvider (NumericAxisData axisData){
            LabelMode newMode=axisData.getLabelMode();
            // Swap the delegate only when the label mode changes
            if(this.mode!=newMode) {
                this.currentProvider=this.createProvider(newMode);
                this.mode=newMode;
            }
            // The data is forwarded even when the mode is unchanged, so pattern edits within the
            // same mode still take effect.
            this.currentProvider.updateFormat(axisData);
        }
    }
