/*
 * Chooses a numeric formatter for each label mode. E gives scientific labels that keep the
 * exponent letter, Normalized gives scientific labels with "x10", and every other mode, including
 * the starting None, gives plain decimal labels.
 */
package chart.label;

import axis.LabelMode;

public class ModeLabelProviderFactory extends AbstractModeLabelProvider
    {
        //---------------------------------------------------------------
        // Protected methods
        //---------------------------------------------------------------
        @Override
        protected LabelProvider createProvider(LabelMode labelMode) {
            switch(labelMode) {
                case E:
                    return new ScientificLabelFormatter(false);
                case Normalized:
                    return new ScientificLabelFormatter(true);
                default:
                    return new NumericLabelProvider();
            }
        }
    }
