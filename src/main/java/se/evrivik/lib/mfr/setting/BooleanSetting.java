/*
 * Holds an on/off setting persisted under a key, plus a check-row view and a view model that hold
 * the value shown on screen. The setting's own field and the view model's LiveData are separate:
 * load and save touch only the field, the view reads and writes only the model, and nothing here
 * copies one into the other. A click on the row flips the model value, refreshes the check mark,
 * then tells the listener.
 */
package se.evrivik.lib.mfr.setting;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.lifecycle.MutableLiveData;

import se.evrivik.lib.mapfragment.PrefsStore;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public class BooleanSetting extends Setting {
    private final boolean defaultValue;
    /**
     * Starts at the default and is replaced by load; this is the value save writes.
     */
    private boolean value;

    public static class BooleanView extends SettingView
            implements View.OnClickListener {
        private final BooleanViewModel model;
        private CheckedTextView checkBox;
        public BooleanView(BooleanViewModel model) {
            this.model = model;
        }
        @Override
        public void bindView(LayoutInflater inflater, ViewGroup parentView) {
            // The row is added to parentView by inflateLayout, and its check view is kept so later
            // value changes can update the mark.
            final View cell = inflateLayout(inflater, ResourceIdsTertiary.layoutSettingCheckItem, parentView);
            checkBox = cell.findViewById(ResourceIdsPrimary.settingCheckItem);
            checkBox.setText(model.getTitle());
            checkBox.setOnClickListener(this);
            final int iconResId = model.getIconResId();
            // Only positive ids get an icon; the constructors use -1 for none.
            if (iconResId > 0) {
                setIcon(checkBox, iconResId);
            }
            refreshCheck();
        }

        public boolean isChecked() {
            return model.getValue();
        }

        public void setValue(boolean value) {
            model.setValue(value);
            refreshCheck();
        }

        protected void refreshCheck() {
            // Guards calls made before bindView, when there is no row yet; the value still lands
            // in the model.
            if (checkBox != null) {
                checkBox.setChecked(isChecked());
            }
        }
        @Override
        public void onClick(View v) {
            // Toggles first, so the listener sees the new value when it is notified.
            setValue(!isChecked());
            notifyChanged();
        }
    }

    public static class BooleanViewModel extends SettingViewModel {
        private String title;
        private int iconResId;
        protected final MutableLiveData<Boolean> valueLiveData = new MutableLiveData<>();

        public BooleanViewModel(Application app) {
            super(app);
            setIconResId(-1);
        }

        public BooleanViewModel(Application app, int titleResId) {
            this(app, titleResId, -1);
        }
        public BooleanViewModel(Application app, int titleResId, int iconResId) {
            super(app);
            setTitleResId(titleResId);
            setIconResId(iconResId);
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getTitle() {
            return title;
        }

        public boolean getValue() {
            // An unset LiveData holds null, which this reads as false.
            return Boolean.TRUE.equals(valueLiveData.getValue());
        }

        public void restoreState(Bundle args, String key) {
            // Keeps the current value when the Bundle has no entry, instead of falling back to
            // false.
            if (args.containsKey(key)) {
                setValue(args.getBoolean(key));
            }
        }

        public void saveState(Bundle args, String key) {
            args.putBoolean(key, getValue());
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public void setTitleResId(int titleResId) {
            setTitle(getApplication().getString(titleResId));
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(boolean value) {
            setLiveValue(valueLiveData, value);
        }
    }
    public BooleanSetting(String key, boolean defaultValue) {
        super(key);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    @Override
    public void load(PrefsStore prefs) {
        // Falls back to the constructor default when the store has no entry under this key.
        value = prefs.getBoolean2(getKey(), defaultValue);
    }

    @Override
    public void save(PrefsStore prefs) {
        prefs.putBoolean2(getKey(), value);
    }

    public BooleanView createView(BooleanViewModel model, LayoutInflater inflater, ViewGroup parentView) {
        final BooleanView ret = new BooleanView(model);
        ret.bindView(inflater, parentView);
        return ret;
    }
    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
