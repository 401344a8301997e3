/*
 * Base for settings that pick from a list of keyed, titled choices. The view model keeps the
 * choice list in LiveData and saves it to a Bundle; subclasses add the selection. A ChoiceView
 * builds one check row per entry when bound, tags each row with its key, and asks the subclass
 * through isValueChecked which rows to mark. Replacing the list goes through CollectionUtils.merge
 * with callbacks that match items by key and copy changed fields, and the new list is stored only
 * when the merge reports a change.
 */
package se.evrivik.lib.mfr.setting;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.lifecycle.MutableLiveData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import util.CollectionUtils;

public abstract class ChoiceSetting extends Setting {
    protected ChoiceSetting(String key) {
        super(key);
    }

    /**
     * Serializable so the whole entry list can be put into a Bundle by saveState.
     */
    protected static class ChoiceItem implements Serializable {
        public String title;
        public String key;
        public int iconResId;
    }

    /**
     * Callbacks for CollectionUtils.merge: items count as the same when their keys are equal, and
     * hasChanged updates the old item in place with the new one's fields.
     */
    private static class ChoiceItemCallbacks implements CollectionUtils.ChangeListener {
        @Override
        public void onAdded(Object item) {
            onItemInserted((ChoiceItem) item);
        }

        @Override
        public boolean hasChanged(Object oldItem, Object newItem) {
            return updateContents((ChoiceItem) oldItem, (ChoiceItem) newItem);
        }

        @Override
        public void onRemoved(Object item) {
            onItemRemoved((ChoiceItem) item);
        }

        @Override
        public boolean isSameItem(Object oldItem, Object newItem) {
            return hasSameKey((ChoiceItem) oldItem, (ChoiceItem) newItem);
        }

        public boolean hasSameKey(ChoiceItem oldItem, ChoiceItem newItem) {
            return Objects.equals(oldItem.key, newItem.key);
        }

        /**
         * Hooks with empty bodies; inserts and removals need no extra work here.
         */
        public void onItemInserted(ChoiceItem item) {
        }

        public void onItemRemoved(ChoiceItem item) {
        }

        /**
         * Copies each differing field from newItem into oldItem and returns true if at least one
         * differed, so the call both reports and applies changes.
         */
        public boolean updateContents(ChoiceItem oldItem, ChoiceItem newItem) {
            boolean modified = false;
            if (!Objects.equals(oldItem.key, newItem.key)) {
                oldItem.key = newItem.key;
                modified = true;
            }
            if (!Objects.equals(oldItem.title, newItem.title)) {
                oldItem.title = newItem.title;
                modified = true;
            }
            if (!Integer.valueOf(oldItem.iconResId).equals(newItem.iconResId)) {
                oldItem.iconResId = newItem.iconResId;
                modified = true;
            }

            return modified;
        }
    }
    public static class ChoiceViewModel extends SettingViewModel {
        protected final MutableLiveData<ArrayList<ChoiceItem>> entries;

        public ChoiceViewModel(Application app) {
            super(app);
            entries = new MutableLiveData<>();
            entries.setValue(new ArrayList<>());
        }

        public void addItem(String key, String label) {
            addItemWithIcon(key, label, -1);
        }

        public void addItemWithIcon(String key, String label, int iconResId) {
            final ChoiceItem item = new ChoiceItem();
            item.title = label;
            item.key = key;
            item.iconResId = iconResId;
            addEntry(item);
        }

        public void addEntry(ChoiceItem item) {
            // Edits the list in place and sets it again, so LiveData observers are notified even
            // though the instance is unchanged.
            final ArrayList<ChoiceItem> entries = getEntries();
            entries.add(item);
            setEntries(entries);
        }

        public void clearEntries() {
            final ArrayList<ChoiceItem> items = getEntries();
            items.clear();
            setEntries(items);
        }

        public ArrayList<ChoiceItem> getEntries() {
            return entries.getValue();
        }

        public void restoreState(Bundle args, String key) {
            // The suffix keeps the entry list apart from the selection, which subclasses store
            // under the plain key in the same Bundle.
            if (args.containsKey(key + "_VALID_VALUES")) {
                setEntries((ArrayList<ChoiceItem>) args.getSerializable(key + "_VALID_VALUES"));
            }
        }

        public void saveState(Bundle args, String key) {
            args.putSerializable(key + "_VALID_VALUES", getEntries());
        }

        public void setEntries(ArrayList<ChoiceItem> items) {
            setLiveValue(entries, items);
        }
    }

    protected abstract static class ChoiceView extends SettingView implements View.OnClickListener {
        protected final ChoiceViewModel model;
        protected ArrayList<CheckedTextView> views;

        protected ChoiceView(ChoiceViewModel model) {
            this.model = model;
        }

        @Override
        public void bindView(LayoutInflater inflater, ViewGroup parentView) {
            views = new ArrayList<>();
            for (ChoiceItem i : model.getEntries()) {
                // A divider goes before every row except when the parent is still empty, so the
                // first row in an empty parent has none.
                if (parentView.getChildCount() > 0) {
                    SettingsPanel.inflateInto(inflater, parentView);
                }
                final View cell = inflateLayout(inflater, ResourceIdsTertiary.layoutSettingCheckItem, parentView);
                final CheckedTextView ctv = cell.findViewById(ResourceIdsPrimary.settingCheckItem);
                final int checkResId = getCheckMarkResId();
                // -1, the default from getCheckMarkResId, keeps the check mark that the layout
                // defines.
                if (checkResId != -1) {
                    ctv.setCheckMarkDrawable(checkResId);
                }
                ctv.setOnClickListener(this);
                ctv.setText(i.title);
                // The tag carries the item key; updateCheckedStates and subclass click handlers
                // read it back.
                ctv.setTag(i.key);
                if (i.iconResId > 0) {
                    setIcon(ctv, i.iconResId);
                }
                views.add(ctv);
            }
            updateCheckedStates();
        }

        public void addItem(String value, String label) {
            addItemWithIcon(value, label, -1);
        }

        public void addItemWithIcon(String value, String label, int iconResId) {
            model.addItemWithIcon(value, label, iconResId);
            onItemsChanged();
        }

        public void clearItems() {
            model.clearEntries();
            onItemsChanged();
        }

        protected int getCheckMarkResId() {
            return -1;
        }

        public String getLabelForValue(String value) {
            for (ChoiceItem i : model.getEntries()) {
                if (value.equals(i.key)) {
                    return i.title;
                }
            }
            return null;
        }

        protected abstract boolean isValueChecked(String value);

        /**
         * Runs after the entry list changes and does nothing unless a subclass overrides it; rows
         * already bound are not rebuilt here.
         */
        protected void onItemsChanged() {}

        public void setItems(String[] values, String[] labels) {
            setItemsWithIcons(values, labels, new int[0]);
        }

        public void setItemsWithIcons(String[] values, String[] labels, int[] iconResIds) {
            if (values.length == 0) {
                clearItems();
            } else {
                final ArrayList<ChoiceItem> newItems = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    final ChoiceItem item = new ChoiceItem();
                    item.key = values[i];
                    // Short label or icon arrays fall back per index: values {"a","b"} with labels
                    // {"A"} and no icons give titles "A" and "b", both with icon -1.
                    item.title = i < labels.length ? labels[i] : values[i];
                    item.iconResId = i < iconResIds.length ? iconResIds[i] : -1;
                    newItems.add(item);
                }
                // CollectionUtils.merge gets the current entries, the new items and the
                // key-matching callbacks; only when it reports a change does newItems become the
                // model's list and onItemsChanged run.
                if (CollectionUtils.merge(model.getEntries(), newItems, new ChoiceItemCallbacks())) {
                    model.setEntries(newItems);
                    onItemsChanged();
                }
            }
        }

        protected void updateCheckedStates() {
            // Null until bindView has run, so calls made before binding change only the model.
            if (views != null) {
                for (CheckedTextView ctv : views) {
                    ctv.setChecked(isValueChecked(ctv.getTag().toString()));
                }
            }
        }
    }
}
