package media;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Helpers for radio groups laid out as a row of buttons.
 */
public final class RadioGroupUtils
{
    /**
     * Evens out the buttons with the given ids so that they all get the width of the widest one.
     * Called once the group has been laid out.
     */
    public static void adjustButtons(final RadioGroup group, final int... buttonIds)
    {
        int width = 0;
        for (final int id : buttonIds)
        {
            final View button = group.findViewById(id);
            if (button != null)
            {
                width = Math.max(width, button.getWidth());
            }
        }

        for (final int id : buttonIds)
        {
            final View button = group.findViewById(id);
            if (button instanceof RadioButton)
            {
                ((RadioButton)button).setMinWidth(width);
            }
            else if (button != null)
            {
                button.setMinimumWidth(width);
            }
        }
        group.requestLayout();
    }
}
