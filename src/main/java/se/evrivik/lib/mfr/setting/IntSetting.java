/*
 * An integer setting persisted under a key, shown as a seek bar with a value label and a summary
 * line. IntSetting keeps the stored value, which load and save read and write; IntViewModel holds
 * the on-screen value in LiveData, clamped to [min, max], and derives both texts every time the
 * value is set. SeekBarView maps that range onto the bar's zero-based progress, pushes bar moves
 * into the model, then refreshes itself from the model.
 */
package se.evrivik.lib.mfr.setting;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import se.evrivik.lib.mapfragment.PrefsStore;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public class IntSetting extends Setting {

    private final int defaultValue;
    private int value;

    public IntSetting(String key, int defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    @Override
    public void load(PrefsStore prefs) {
        // The store default is the constructor default, used when nothing was saved under the key.
        setValue(prefs.getInt2(getKey(), defaultValue));
    }

    @Override
    public void save(PrefsStore prefs) {
        prefs.putInt2(getKey(), value);
    }

    public IntView createView(IntViewModel model, LayoutInflater inflater, ViewGroup parentView) {
        final IntView ret = new IntView(model);
        ret.bindView(inflater, parentView);
        return ret;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public static class IntView extends SeekBarView {
        protected IntView(IntViewModel setting) {
            super(setting);
        }
    }

    public static class IntViewModel extends SettingViewModel {
        private int normalTextResId;
        private int pluralResId;
        private int minTextResId;
        private int maxTextResId;
        private int minValue;
        private int maxValue;
        protected final MutableLiveData<Integer> valueLiveData = new MutableLiveData<>();
        private final MutableLiveData<String> valueTextLiveData = new MutableLiveData<>();
        private final MutableLiveData<String> summaryTextLiveData = new MutableLiveData<>();
        public IntViewModel(Application app) {
            // Min and max are both 0, so every value clamps to 0 until setMax2 widens the range;
            // -1 text ids mean no label and no summary.
            this(app, 0, 0, -1, -1, -1, -1);
        }
        public IntViewModel(Application app, int minValue, int maxValue, int normalTextResId, int pluralResId, int minTextResId, int maxTextResId) {
            super(app);
            this.normalTextResId = normalTextResId;
            this.pluralResId = pluralResId;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.minTextResId = minTextResId;
            this.maxTextResId = maxTextResId;
            setValue(0);
        }

        private int clamp(int value) {
            // With min 0 and max 10, 15 gives 10 and -3 gives 0; setMax2 keeps max at least min.
            return Math.min(Math.max(value, minValue), maxValue);
        }

        private void updateTexts(int value) {
            int labelResId = normalTextResId;
            String summaryText = null;
            // Checked in order: the min label when set and the value is at or below min, else the
            // max label likewise, else the normal label plus a plural summary. With min 0, max 10
            // and all ids set, 0 shows the min text and no summary, while 4 shows the normal text
            // and the plural text for 4.
            if (minTextResId > 0 && value <= minValue) {
                labelResId = minTextResId;
            } else if (maxTextResId > 0 && value >= maxValue) {
                labelResId = maxTextResId;
            } else {
                summaryText = getPluralText(pluralResId, value);
            }
            setLiveValue(valueTextLiveData, labelResId > 0 ? getApplication().getString(labelResId) : null);
            setLiveValue(summaryTextLiveData, summaryText);
        }

        public int getMax() {
            return maxValue;
        }

        public int getMin() {
            return minValue;
        }

        public String getValueText() {
            return valueTextLiveData.getValue();
        }

        public int getValue() {
            return valueLiveData.getValue();
        }

        public String getSummaryText() {
            return summaryTextLiveData.getValue();
        }

        protected String getPluralText(int resId, int count) {
            // count is passed twice, once to pick the plural form and once as the format argument.
            return resId > 0 ? getApplication().getResources().getQuantityString(resId, count, count) : null;
        }

        public void restoreState(Bundle args, String key) {
            if (args.containsKey(key)) {
                setValue(args.getInt(key));
            }
        }

        public void saveState(Bundle args, String key) {
            args.putInt(key, getValue());
        }

        public void setMax2(int value) {
            // Never below min; the current value is set again so it clamps to the new range, e.g.
            // min 2 and value 5 with setMax2(1) give max 2 and value 2.
            this.maxValue = Math.max(value, minValue);
            setValue(getValue());
        }

        public void setValue(int value) {
            value = clamp(value);
            setLiveValue(valueLiveData, value);
            updateTexts(value);
        }
    }

    public abstract static class SeekBarView extends SettingView
            implements SeekBar.OnSeekBarChangeListener {
        protected final IntViewModel setting;
        private SeekBar seekBar;
        private TextView valueLabel;
        private TextView summaryLabel;
        protected SeekBarView(IntViewModel setting) {
            this.setting = setting;
        }

        @Override
        public void bindView(LayoutInflater inflater, ViewGroup parentView) {
            final View layout = inflateLayout(inflater, ResourceIdsTertiary.layoutSettingSeekBar, parentView);
            valueLabel = layout.findViewById(ResourceIdsPrimary.settingSeekBarLabel);
            summaryLabel = layout.findViewById(ResourceIdsPrimary.settingSeekBarSummary);
            seekBar = layout.findViewById(ResourceIdsPrimary.settingSeekBar);
            // SeekBar progress starts at 0, so the bar spans max minus min: min 5 and max 20 give
            // a bar max of 15.
            seekBar.setMax(setting.getMax() - setting.getMin());
            seekBar.setOnSeekBarChangeListener(this);
            refreshViews();
        }

        public int getValue() {
            return setting.getValue();
        }

        public void setValue(int value) {
            setting.setValue(value);
            refreshViews();
        }
        protected void refreshViews() {
            if (seekBar != null) {
                // Max is set again because setMax2 may have changed the range after binding; a
                // value of 8 with min 5 becomes progress 3.
                seekBar.setMax(setting.getMax() - setting.getMin());
                seekBar.setProgress(setting.getValue() - setting.getMin());
            }
            if (valueLabel != null) {
                valueLabel.setText(setting.getValueText());
            }
            if (summaryLabel!=null) {
                summaryLabel.setText(setting.getSummaryText());
            }
        }


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Adds min back to the progress, so progress 3 with min 5 stores 8; the model clamps
            // it and the views refresh before the listener hears of it.
            setValue(progress + setting.getMin());
            notifyChanged();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            
        }

    }
}
