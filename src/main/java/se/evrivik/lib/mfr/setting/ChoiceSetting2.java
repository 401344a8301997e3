/*
 * Stores a single-choice setting as the key of the selected option and builds its editor.
 * ChoiceSetting2 loads and saves that key through PrefsStore, while ChoiceEntry holds the key
 * being edited in LiveData and carries it across saved instance state. createView picks RadioView
 * or DropdownView from the entry's style and binds it. Both views read and write the key only
 * through the entry, and each user change calls notifyChanged afterwards. DropdownView reuses
 * RadioView's value handling but swaps the radio buttons for a Spinner fed by OptionAdapter, which
 * shows each item's title.
 */
package se.evrivik.lib.mfr.setting;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Objects;

import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.PrefsStore;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

/**
 * A setting which allows selecting one of a set of options.
 */
public class ChoiceSetting2 extends ChoiceSetting
{
    /**
     * Returned by load when the store has nothing under the key, and also the value before any
     * load.
     */
    private final String defaultValue;
    private String value;

    /**
     * Creates a new instance.
     *
     * @param key The preference key under which the key of the selected option will be saved.
     * @param defaultValue The default preference value.
     */
    public ChoiceSetting2(String key, String defaultValue)
    {
        super(key);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    @Override
    public void load(PrefsStore store)
    {
        // The in-memory value is replaced on every load, with the default used only when
        // getString2 finds nothing.
        value = store.getString2(getKey(), defaultValue);
    }

    @Override
    public void save(PrefsStore store)
    {
        store.putString2(getKey(), value);
    }

    /**
     * The returned view is already bound into parent; a DropdownView is returned as its RadioView
     * base type.
     */
    public RadioView createView(final ChoiceEntry entry, final LayoutInflater inflater, final ViewGroup parent)
    {
        RadioView view = null;

        // The entry's style decides the widget: RADIO_GROUP gives one button per option, DROPDOWN
        // a Spinner.
        switch (entry.getStyle())
        {
            case RADIO_GROUP:
                view = new RadioView(entry);
                break;
            case DROPDOWN:
                view = new DropdownView(entry);
                break;
        }

        // Binding inflates the widgets, so callers get a view that already shows the entry's
        // current key.
        view.bindView(inflater, parent);

        return view;
    }

    /**
     * @return The selected option's key.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets the selected option.
     *
     * @param value The key of the option.
     */
    public void setValue(final String value)
    {
        this.value = value;
    }

    /**
     * The presentation style of a choice setting.
     */
    public enum ChoiceStyle {DROPDOWN, RADIO_GROUP}

    /**
     * Model for a choice setting.
     */
    public static class ChoiceEntry extends ChoiceViewModel
    {
        private final ChoiceStyle style;
        /**
         * Holds the key of the option selected in the editor, separate from the setting's stored
         * value; it is null until set or restored.
         */
        protected final MutableLiveData<String> valueHolder = new MutableLiveData<>();

        public ChoiceEntry(Application application)
        {
            this(application, ChoiceStyle.RADIO_GROUP);
        }

        public ChoiceEntry(Application application, ChoiceStyle style)
        {
            super(application);
            this.style = style;
        }

        @Override
        public void restoreState(final Bundle savedInstanceState, final String key)
        {
            super.restoreState(savedInstanceState, key);

            // Only a key present in the bundle overwrites the value, so without saved state the
            // entry keeps what it already holds.
            if (savedInstanceState.containsKey(key))
            {
                setValue(savedInstanceState.getString(key));
            }
        }

        @Override
        public void saveState(Bundle savedInstanceState, String key)
        {
            super.saveState(savedInstanceState, key);

            // The key may be null if nothing is selected; restoreState then sets null again,
            // because the bundle key is still present.
            savedInstanceState.putString(key, getValue());
        }

        public String getValue()
        {
            return (String) valueHolder.getValue();
        }

        public ChoiceStyle getStyle()
        {
            return style;
        }

        public void setValue(String value)
        {
            Setting.SettingViewModel.setLiveValue(valueHolder, value);
        }
    }

    /**
     * Handles the view of a <code>ChoiceSetting2</code> instance.
     */
    public static class RadioView extends ChoiceView
    {
        /**
         * Colour list applied to every radio button, or null when getButtonStyle returns -1,
         * leaving the layout's own tint.
         */
        private final ColorStateList tint;
        /**
         * Maps each option key to its RadioButton so updateCheckedStates can find the button for
         * the model's key; null until bindView runs.
         */
        private HashMap buttonsByValue;

        public RadioView(ChoiceEntry model)
        {
            super(model);

            Application app = model.getApplication();
            // getButtonStyle is called from the constructor, so a subclass override decides the
            // tint, and returning -1 turns tinting off.
            int tintRes = getButtonStyle();

            tint = (tintRes == -1 ? null : ContextCompat.getColorStateList(app, tintRes));
        }

        private void bindButton(RadioButton button, ChoiceItem item)
        {
            // The tag carries the option key, which onClick reads back to set the model value.
            button.setChecked(isValueChecked(item.key));
            button.setTag(item.key);
            button.setText(item.title);
            button.setOnClickListener(this);

            if (tint != null)
            {
                CompoundButtonCompat.setButtonTintList(button, tint);
            }

            // Icons are applied only for positive resource ids, so 0 means no icon.
            if (item.iconResId > 0)
            {
                Setting.SettingView.applyIcon(button, item.iconResId, true);
            }
        }

        @Override
        public void bindView(LayoutInflater inflater, ViewGroup parent)
        {
            // Recreated on each bind so keys never point at buttons from an earlier layout.
            buttonsByValue = new HashMap();

            final ViewGroup radioGroup = (RadioGroup)Setting.SettingView.inflateLayout(inflater, ResourceIdsTertiary.settingChoiceRadioGroup, parent);

            for (ChoiceItem item : ((ChoiceEntry)model).getEntries())
            {
                // Before every option but the first, SettingsPanel.inflateInto adds to the group;
                // with three options it runs twice.
                if ( radioGroup.getChildCount() > 0 )
                {
                    SettingsPanel.inflateInto(inflater, radioGroup);
                }

                RadioButton button = (RadioButton)Setting.SettingView.inflateLayout(inflater, ResourceIdsTertiary.settingChoiceRadioButton, radioGroup);

                // A duplicate option key replaces the earlier button in the map, so only the last
                // such button is checked by updateCheckedStates.
                buttonsByValue.put(item.key, button);

                bindButton(button, item);
            }
        }

        @Override
        protected boolean isValueChecked(String optionValue)
        {
            // Compares the option key with the model key; a null model key matches no option,
            // while optionValue itself must not be null.
            return optionValue.equals(getValue());
        }

        @Override
        public void onClick(View v)
        {
            // Reads the tag set in bindButton, so the value becomes the clicked option's key;
            // setValue refreshes the checked state before listeners are notified.
            setValue(v.getTag().toString());

            notifyChanged();
        }

        @Override
        protected void updateCheckedStates()
        {
            if (buttonsByValue != null)
            {
                // Only the matching button is set checked; nothing happens if the key has no
                // button, for example a null or unknown key.
                RadioButton button = (RadioButton)buttonsByValue.get(((ChoiceEntry)model).getValue());

                if (button != null)
                {
                    button.setChecked(true);
                }
            }
        }

        /**
         * Returns true when the model's key matches some option; otherwise it sets the entry to
         * defaultValue and returns false. With entries "a" and "b" and key "c", the key becomes
         * defaultValue. The entry is set directly, so updateCheckedStates is not called here.
         */
        public boolean ensureValid(String defaultValue)
        {
            for (ChoiceItem item : ((ChoiceEntry)model).getEntries())
            {
                if (item.key.equals(getValue()))
                {
                    return true;
                }
            }

            ((ChoiceEntry)model).setValue(defaultValue);

            return false;
        }

        protected int getButtonStyle()
        {
            return ColorRes.choiceButtonTint;
        }

        public String getValue()
        {
            return ((ChoiceEntry)model).getValue();
        }

        public void setValue(String value)
        {
            ((ChoiceEntry)model).setValue(value);

            // Keeps the widgets in line with the model after any programmatic change; in
            // DropdownView this moves the Spinner selection.
            updateCheckedStates();
        }
    }

    /**
     * Handles the view of a <code>ChoiceSetting2</code> instance in <code>ChoiceStyle.DROPDOWN</code> style.
     */
    public static class DropdownView extends RadioView
    {
        /**
         * Both stay null until bindView, and selectCurrent needs both.
         */
        private OptionAdapter adapter;
        private Spinner spinner;

        public DropdownView(ChoiceEntry model)
        {
            super(model);
        }

        private void selectCurrent()
        {
            // With unique keys, this selects the item whose key equals the model key
            // (Objects.equals, so null matches null) unless it is already selected; if no key
            // matches, the selection stays where it is.
            for(int i = 0; i < adapter.getCount(); i++)
            {
                final ChoiceItem item = adapter.getItem(i);

                if (Objects.equals(item.key, getValue()) && spinner.getSelectedItemPosition() != i)
                {
                    spinner.setSelection(i);
                    break;
                }
            }
        }

        @Override
        public void bindView(LayoutInflater inflater, ViewGroup parent)
        {
            // Does not call RadioView.bindView, so buttonsByValue stays null and the radio branch
            // of updateCheckedStates never runs here.
            spinner = (Spinner)Setting.SettingView.inflateLayout(inflater, ResourceIdsTertiary.settingChoiceSpinner, parent);
            adapter = new OptionAdapter(spinner.getContext());
            adapter.addAll(((ChoiceEntry)model).getEntries());
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    final ChoiceItem item = adapter.getItem(position);

                    // A selection that already matches the model key, such as one made by
                    // selectCurrent, changes nothing and notifies no one.
                    if (!Objects.equals(getValue(), item.key))
                    {
                        setValue(item.key);

                        notifyChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    // Clears the model key without calling notifyChanged.
                    setValue(null);
                }
            });

            // Moves the Spinner to the option for the model's key once the adapter is filled.
            selectCurrent();
        }

        @Override
        protected void onItemsChanged()
        {
            super.onItemsChanged();

            // Items can change before the view is bound; there is then no adapter to refill, and
            // bindView loads the entries later.
            if (adapter != null)
            {
                adapter.clear();
                adapter.addAll(((ChoiceEntry)model).getEntries());
                adapter.notifyDataSetChanged();

                selectCurrent();
            }
        }

        @Override
        protected void updateCheckedStates()
        {
            // Replaces the radio lookup, so syncing with the model means moving the Spinner
            // selection.
            selectCurrent();
        }
    }

    public static class OptionAdapter extends ArrayAdapter<ChoiceItem>
    {
        public OptionAdapter(Context context)
        {
            // The first layout draws the closed spinner, the second each row of the open list.
            super(context, ResourceIdsTertiary.settingChoiceItem);
            setDropDownViewResource(ResourceIdsTertiary.settingChoiceDropdownItem);
        }

        private void bindText(final int position, final TextView textView)
        {
            final ChoiceItem item = getItem(position);

            textView.setText(item.title);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getDropDownView(position, convertView, parent);

            // Accepts either a layout whose root is the TextView or one that contains a TextView
            // with choiceItemText.
            final TextView textView = view instanceof TextView ? (TextView)view : (TextView)view.findViewById(ResourceIdsPrimary.choiceItemText);

            // Overwrites the text the base adapter set, so rows show item.title.
            bindText(position, textView);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);

            final TextView textView = view instanceof TextView ? (TextView)view : (TextView)view.findViewById(ResourceIdsPrimary.choiceItemText);

            bindText(position, textView);

            return view;
        }
    }
}
