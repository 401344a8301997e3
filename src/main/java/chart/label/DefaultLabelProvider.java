/*
 * Base provider whose tryFillLabels always returns false, so callers fall back to formatting each
 * tick on its own.
 */
package chart.label;

import com.ixvevio.core.model.DoubleValues;

import java.util.List;

public abstract class DefaultLabelProvider implements LabelProvider
    {
        @Override
        public boolean tryFillLabels(List<CharSequence> labels, DoubleValues values){
            return false;
        }
    }
