package se.evrivik.lib.mfr.setting;

import android.app.Application;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import se.evrivik.lib.mapfragment.PrefsStore;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

/**
 * A setting which holds a text value.
 */
public class TextSetting extends Setting
{
    private final String defaultValue;
    private String value;

    /**
     * Creates a new instance.
     *
     * @param key The preference key under which to store the text.
     * @param defaultValue The default value for the setting.
     */
    public TextSetting(String key, String defaultValue)
    {
        super(key);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    @Override
    public void load(PrefsStore store)
    {
        value = store.getString2(getKey(), defaultValue);
    }

    @Override
    public void save(PrefsStore store)
    {
        store.putString2(getKey(), value);
    }

    public TextEditor createView(TextEntry entry, LayoutInflater inflater, ViewGroup parent)
    {
        TextEditor editor = new TextEditor(entry);

        editor.bindView(inflater, parent);

        return editor;
    }

    /**
     * @return The setting's current value.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @param value The new setting value.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Model for a <code>TextSetting</code> instance.
     */
    public static class TextEntry extends SettingViewModel
    {
        private String hint;
        private int inputType;
        private final MutableLiveData<String> value = new MutableLiveData<>();

        public TextEntry(Application application)
        {
            this(application, null, 0);
        }

        public TextEntry(Application application, String hint, int inputType)
        {
            super(application);
            setHint(hint);
            setInputType2(inputType);
        }

        public TextEntry(Application application, int hintResId, int inputType)
        {
            super(application);
            setHintRes(hintResId);
            setInputType2(inputType);
        }

        public int getInputType()
        {
            return inputType;
        }

        public String getHint()
        {
            return hint;
        }

        public String getValue()
        {
            return (String) value.getValue();
        }

        public void restoreValue(Bundle savedInstanceState, String key)
        {
            if (savedInstanceState.containsKey(key))
            {
                setValue(savedInstanceState.getString(key));
            }
        }

        public void saveValue(Bundle savedInstanceState, String key)
        {
            savedInstanceState.putString(key, getValue());
        }

        /**
         * @param inputType The input type to use for the editor's EditText.
         */
        public void setInputType2(int inputType)
        {
            this.inputType = inputType;
        }

        /**
         * Sets the hint from a resource.
         *
         * @param hintResId The hint resource ID.
         */
        public void setHintRes(int hintResId)
        {
            setHint(getApplication().getString(hintResId));
        }

        /**
         * Sets the hint to use for the editor's EditText.
         *
         * @param hint The new hint.
         */
        public void setHint(String hint)
        {
            this.hint = hint;
        }

        public void setValue(String newValue)
        {
            setLiveValue(TextEntry.this.value, newValue);
        }
    }

    /**
     * Binds a model to the view.
     */
    public static class TextEditor extends Setting.SettingView implements TextWatcher, View.OnClickListener
    {
        private final TextEntry entry;
        private View root;
        private EditText editText;

        public TextEditor(TextEntry entry)
        {
            this.entry = entry;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            entry.setValue(s.toString());
            notifyChanged();
        }

        @Override
        public void bindView(LayoutInflater inflater, ViewGroup parent)
        {
            root = inflateLayout(inflater, getLayoutResId(), parent);

            root.setOnClickListener(this);

            TextView textView = root.findViewById(ResourceIdsPrimary.textSettingHint);

            if (textView != null)
            {
                textView.setText(entry.getHint());
            }

            editText = root.findViewById(ResourceIdsPrimary.textSettingInput);
            editText.setInputType(entry.getInputType());
            editText.addTextChangedListener(TextEditor.this);

            refreshText();
        }

        /**
         * Returns the layout resource ID to use as the view.
         *
         * @return A valid resource ID.
         */
        protected int getLayoutResId()
        {
            return ResourceIdsTertiary.settingText;
        }

        /**
         * @return The current text.
         */
        public String getText()
        {
            return entry.getValue();
        }

        protected View getRootView()
        {
            return root;
        }

        /**
         * @return <code>true</code> if the current text is empty.
         */
        public boolean isEmpty()
        {
            return TextUtils.isEmpty(entry.getValue());
        }

        /**
         * Updates the text.
         *
         * @param text The new text.
         */
        public void setText(String text)
        {
            entry.setValue(text);

            refreshText();
        }

        /**
         * Updates the UI text.
         */
        protected void refreshText()
        {
            if (editText != null)
            {
                editText.setText(entry.getValue());
            }
        }

        public void onClick(View v)
        {
            editText.requestFocus();

            // Show the soft keyboard to begin editing.
            final InputMethodManager inputMethodManager = v.getContext().getSystemService(InputMethodManager.class);

            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }
}
