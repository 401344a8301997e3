/*
 * A text setting whose row uses a layout with an image button, and whose view forwards clicks on
 * that button to an optional listener. Value storage and text editing come from TextSetting and
 * TextEditor.
 */
package se.evrivik.lib.mfr.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public class ButtonSetting extends TextSetting {
    public ButtonSetting(String key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override
    public ButtonView createView(TextEntry model, LayoutInflater inflater, ViewGroup parentView) {
        final ButtonView ret = new ButtonView(model);
        ret.bindView(inflater, parentView);
        return ret;
    }

    public static class ButtonView extends TextEditor {
        private ButtonClickListener clickListener;
        public ButtonView(TextEntry model) {
            super(model);
        }

        @Override
        public void bindView(LayoutInflater inflater, ViewGroup parentView) {
            super.bindView(inflater, parentView);
            // Runs after super.bindView, so the root view inflated from getLayoutResId already
            // exists and holds the button.
            final ImageButton button = (ImageButton) getRootView().findViewById(ResourceIdsPrimary.settingButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after
                    // binding; with none set, clicks do nothing.
                    if (clickListener != null) {
                        clickListener.onButtonClicked((ImageButton) v);
                    }
                }
            });
        }

        @Override
        protected int getLayoutResId() {
            // Swaps the layout that the inherited bindView inflates.
            return ResourceIdsTertiary.layoutSettingTextButton;
        }

        public void setClickListener(ButtonClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
    public interface ButtonClickListener {
        void onButtonClicked(ImageButton button);
    }
}
