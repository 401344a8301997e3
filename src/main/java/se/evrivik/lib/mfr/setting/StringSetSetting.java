/*
 * A multi-select choice setting whose value is a set of item keys. The persisted set is stored as
 * one string joined by CollectionUtils; the view model keeps the selected keys in a HashSet
 * LiveData next to the inherited entry list, and the view checks the rows whose tag key is in that
 * set and toggles a key on each click.
 */
package se.evrivik.lib.mfr.setting;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.lifecycle.MutableLiveData;

import java.util.HashSet;
import java.util.Set;

import se.evrivik.lib.mapfragment.PrefsStore;
import util.CollectionUtils;

public class StringSetSetting extends ChoiceSetting {
    private final Set values = new HashSet<>();
    /**
     * Copies of the constructor's defaults, restored by load when nothing is stored.
     */
    private final Set defaultValues = new HashSet<>();

    public static class StringSetView extends ChoiceView {
        public StringSetView(StringSetViewModel model) {
            super(model);
        }

        @Override
        protected boolean isValueChecked(String value) {
            return ((StringSetViewModel) model).getValueSet().contains(value);
        }

        @Override
        public void onClick(View view) {
            final String value = ((CheckedTextView) view).getTag().toString();
            // Toggles by key: a checked row's key is removed and an unchecked one's added; then
            // all rows are re-marked and the listener is told.
            if (isValueChecked(value)) {
                ((StringSetViewModel) model).removeValue(value);
            } else {
                ((StringSetViewModel) model).addValue(value);
            }
            updateCheckedStates();
            notifyChanged();
        }

        public Set getSelectedValues() {
            return ((StringSetViewModel) model).getValueSet();
        }

        public void setSelectedValues(Set values) {
            ((StringSetViewModel) model).replaceValues(values);
            updateCheckedStates();
        }

    }

    public static class StringSetViewModel extends ChoiceViewModel {
        protected final MutableLiveData<HashSet> valuesLiveData;

        public StringSetViewModel(Application app) {
            super(app);
            valuesLiveData = new MutableLiveData<>();
            valuesLiveData.setValue(new HashSet<>());
        }

        @Override
        public void restoreState(Bundle args, String key) {
            super.restoreState(args, key);
            if (args.containsKey(key)) {
                // The entry list was restored by super under the suffixed key; the selection sits
                // under the plain key.
                setValueSet((HashSet) args.getSerializable(key));
            }
        }

        @Override
        public void saveState(Bundle args, String key) {
            super.saveState(args, key);
            args.putSerializable(key, getValueSet());
        }

        public void addValue(String value) {
            // Mutates the current set and sets it again so observers are notified.
            final HashSet values = getValueSet();
            values.add(value);
            setValueSet(values);
        }
        public HashSet getValueSet() {
            return valuesLiveData.getValue();
        }

        public void removeValue(String value) {
            final HashSet set = getValueSet();
            set.remove(value);
            setValueSet(set);
        }

        public void setValueSet(HashSet values) {
            setLiveValue(valuesLiveData, values);
        }

        public void replaceValues(Set newValues) {
            final HashSet values = getValueSet();
            // Skips clearing when given the model's own set, since clearing it first would leave
            // nothing to copy.
            if (newValues != values) {
                values.clear();
                values.addAll(newValues);
            }
            setValueSet(values);
        }
    }
    public StringSetSetting(String key, Set defaultValues) {
        super(key);
        if (defaultValues!=null) {
            this.defaultValues.addAll(defaultValues);
            values.addAll(defaultValues);
        }
    }

    @Override
    public void load(PrefsStore prefs) {
        values.clear();
        final String str = prefs.getString2(getKey(), null);
        // No stored string means the defaults; any stored string, including one saved from an
        // empty set, replaces them.
        if (str == null) {
            if (defaultValues != null) {
                values.addAll(defaultValues);
            }
        } else {
            // Uses the same two characters that save passes to join.
            CollectionUtils.splitInto(values, str, '\\', ',');
        }
    }

    @Override
    public void save(PrefsStore prefs) {
        final String joined = CollectionUtils.join(values, '\\', ',');
        prefs.putString2(getKey(), joined.toString());
    }

    public Set getValues() {
        return values;
    }

    public void setValues(Set values) {
        this.values.clear();
        this.values.addAll(values);
    }
}
