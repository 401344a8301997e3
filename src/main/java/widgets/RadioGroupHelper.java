package widgets;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Makes a set of radio buttons exclusive even when they are not direct children of one
 * RadioGroup: checking one of them unchecks the others.
 */
public final class RadioGroupHelper {

    /** Makes the buttons with the given ids inside {@code group} exclusive. */
    public static void initialize(final View group, final int... ids) {
        apply(group, ids);
    }

    /** Makes the buttons with the given ids inside {@code root} exclusive. */
    public static void apply(final View root, final int... ids) {
        final CompoundButton[] buttons = new CompoundButton[ids.length];
        for (int i = 0; i < ids.length; i++) {
            buttons[i] = (CompoundButton) root.findViewById(ids[i]);
        }
        final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton checked, final boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                for (final CompoundButton button : buttons) {
                    if (button != null && button != checked && button.isChecked()) {
                        button.setChecked(false);
                    }
                }
            }
        };
        for (final CompoundButton button : buttons) {
            if (button != null) {
                button.setOnCheckedChangeListener(listener);
            }
        }
    }
}
