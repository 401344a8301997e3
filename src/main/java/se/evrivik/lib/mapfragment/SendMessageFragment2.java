/*
 * Builds the send-message form for a SendMessagePlugin: the feedback method and contact fields
 * from SettingsStore.SettingsPanelBuilder, plus one text editor per plugin custom field. onCreate
 * fetches the plugin, gives the view model its fields, loads stored values on a fresh start or
 * restores the bundle, chooses the feedback method and builds the panel. onCreateView inflates the
 * layout, lets the panel add its views and wires the send button to submit. submit saves through
 * the panel, persists the settings and custom fields, marks the form submitted and pops.
 * CustomField objects carry both the persisted values and the live editors that the view model,
 * panel and fragment all read.
 */
package se.evrivik.lib.mapfragment;

import android.app.Application;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import se.evrivik.lib.mfr.plugin.SendMessagePlugin;
import se.evrivik.lib.mfr.setting.TextSetting;

public class SendMessageFragment2
        extends PluginHolder<SendMessagePlugin>
{
    /**
     * Stays null when the plugin is missing, and onCreateView then returns no view.
     */
    private CustomFieldsPanel panel;
    private SendMessageViewModel viewModel;
    /**
     * Set only by a successful submit, then reported to the plugin in onDestroy.
     */
    private boolean submitted;

    public static class SendMessageViewModel
        extends SettingsStore.SettingsViewModel
    {
        /**
         * The list from setCustomFields; loadValues and the panel iterate it, so setCustomFields
         * must be called before them.
         */
        private ArrayList<CustomField> customFields;
        /**
         * Per-field edit state keyed by CustomField key; it lives in the view model and so
         * outlives a configuration change.
         */
        private final HashMap<String, TextSetting.TextEntry> entries = new HashMap<>();

        /**
         * Create an instance of this view model.
         * @param application The application instance.
         */
        public SendMessageViewModel(Application application)
        {
            super(application);
        }

        /**
         * Load a settings object into this ViewModel.
         *
         * @param store The store to load settings from
         */
        @Override
        public void loadValues(SettingsStore store)
        {
            super.loadValues(store);

            // Copies each field's stored setting value into its entry; a field without an entry is
            // skipped.
            for (final CustomField f : customFields)
            {
                final TextSetting.TextEntry textEntry = entryFor(f);
                if (textEntry != null)
                {
                    // Start from the stored value of the setting.
                    textEntry.setValue(f.getSetting().getValue());
                }
            }
        }

        /**
         * Restore the view model from a saved instance state.
         *
         * @param savedState The saved instance state to restore
         */
        @Override
        public void restoreState(Bundle savedState)
        {
            super.restoreState(savedState);

            // Each entry restores from keyBase plus its key, e.g. "...CustomField.phone"; the base
            // must match the one saveState writes with.
            for (Map.Entry<String, TextSetting.TextEntry> e : entries.entrySet())
            {
                final String keyBase =
                        "se.evrivik.lib.sendmessage.SendMessageSettingsViewModel.CustomField.";
                (e.getValue()).restoreValue(savedState, keyBase + e.getKey());
            }
        }

        /**
         * Save view model data into an instance state.
         *
         * @param savedState The saved instance state to save into
         */
        @Override
        public void saveState(Bundle savedState)
        {
            super.saveState(savedState);

            for (Map.Entry<String, TextSetting.TextEntry> e : entries.entrySet())
            {
                final String keyBase =
                        "se.evrivik.lib.sendmessage.SendMessageSettingsViewModel.CustomField.";
                (e.getValue()).saveValue(savedState, keyBase + e.getKey());
            }
        }

        public TextSetting.TextEntry entryFor(CustomField f)
        {
            return (TextSetting.TextEntry)entries.get(f.getKey());
        }

        /**
         * Rebuilds the entries for the given fields. An entry whose key is still present is kept,
         * so typed text survives when onCreate runs again for a retained view model. A new key
         * gets a fresh entry labelled with the field's label, and keys no longer listed are
         * dropped. Duplicate keys share one entry.
         */
        public void setCustomFields(ArrayList<CustomField> customFields)
        {
            this.customFields = customFields;
            final HashMap<String, TextSetting.TextEntry> old = new HashMap<>(entries);
            entries.clear();
            for (CustomField f : customFields)
            {
                TextSetting.TextEntry textEntry = (TextSetting.TextEntry)old.get(f.getKey());
                if (textEntry == null)
                {
                    textEntry = new TextSetting.TextEntry(getApplication(), f.getLabel(),
                            InputType.TYPE_CLASS_TEXT);
                }
                entries.put(f.getKey(), textEntry);
            }
        }
    }

    private class CustomFieldsPanel
        extends SettingsStore.SettingsPanelBuilder
    {
        /**
         * Maps each FeedbackType to the EnumSet of ContactFields that method lists;
         * isContactRequired reads it.
         */
        private final Map choicesByKey;
        private final String title;
        private final EnumSet allowedChoices;

        private final SendMessageViewModel viewModel;

        public CustomFieldsPanel(FragmentActivity activity, SendMessageViewModel viewModel,
                Map validations, Map puncsMap, Map labels, String title,
                EnumSet allowedChoices)
        {
            // The selector's options are the key names of the requirement map's methods, and the
            // labels are re-keyed by the same names.
            super(activity, toNames(puncsMap.keySet()), toNameMap(labels), true, false);
            this.choicesByKey = puncsMap;
            this.title = title;
            this.allowedChoices = allowedChoices;
            this.viewModel = viewModel;
        }

        @Override
        protected boolean isContactRequired(SettingsStore.ContactField value)
        {
            final SettingsStore.FeedbackType methodKey =
                    SettingsStore.FeedbackType.fromName(feedbackSelector.getValue());
            // The check methods skip a field when this answers true: only the fields that the
            // selected method lists are required.

            return !(((EnumSet)choicesByKey.get(methodKey)).contains(value));
        }

        @Override
        public boolean save(SettingsStore settingsStore)
        {
            // Custom values are copied into their settings only when the base save succeeds;
            // writing them to preferences is left to submit.
            if (super.save(settingsStore))
            {
                for (CustomField f : viewModel.customFields)
                {
                    // A field whose view was never built has no editor and keeps its old setting
                    // value.
                    TextSetting.TextEditor textEditor = f.getListener();
                    if (textEditor != null)
                    {
                        f.getSetting().setValue(textEditor.getText());
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        protected void collectProblems(ArrayList result)
        {
            final SettingsStore.FeedbackType method =
                    SettingsStore.FeedbackType.fromName(feedbackSelector.getValue());
            // Custom fields are checked only when a feedback method is chosen, and the loop stops
            // at the first empty mandatory field, so at most one such message is added.
            if (method != SettingsStore.FeedbackType.NONE)
            {
                for (CustomField f : viewModel.customFields)
                {
                    if (f.isEnabled())
                    {
                        TextSetting.TextEditor te = f.getListener();
                        if (te != null && te.isEmpty())
                        {
                            result.add(SendMessageFragment2.this.getString(
                                    StringIds.custom_field_required, f.getLabel()));
                            break;
                        }
                    }
                }
            }
            // The base checks run only when no custom field problem was found, so the two kinds of
            // message never appear together.
            if (result.isEmpty())
            {
                super.collectProblems(result);
            }
        }

        @Override
        protected String getFeedbackHint()
        {
            return (title != null) ? title : super.getFeedbackHint();
        }

        /**
         * The plugin's contact field set, when given, replaces the base rule for which fields are
         * required.
         */
        @Override
        protected boolean isFieldRequired(SettingsStore.ContactField choice)
        {
            return allowedChoices != null ? allowedChoices.contains(choice) :
                    super.isFieldRequired(choice);
        }

        @Override
        protected void createContactFields(SettingsStore settingsStore,
                SettingsStore.SettingsViewModel viewModel, View rootView, LayoutInflater inflater)
        {
            populateCustomFields(settingsStore, (SendMessageViewModel)viewModel, rootView,
                    inflater);
        }

        protected void populateCustomFields(SettingsStore settingsStore,
                SendMessageViewModel viewModel, View rootView, LayoutInflater inflater)
        {
            // Each custom field gets its own inflated row with its label and an editor bound to
            // its view model entry, so typed text lands in that entry.
            final ViewGroup container = (ViewGroup)rootView.findViewById(ViewIds.custom_fields);
            container.setVisibility(View.VISIBLE);

            for (final CustomField f : viewModel.customFields)
            {
                final LinearLayout row = (LinearLayout)inflater.inflate(
                        LayoutIds.item_custom_field, container, false);
                final LinearLayout holder =
                        (LinearLayout)row.findViewById(ViewIds.custom_field_editor);
                ((TextView)row.findViewById(ViewIds.custom_field_label)).setText(f.getLabel());

                final TextSetting.TextEntry textEntry = viewModel.entryFor(f);
                final TextSetting.TextEditor textEditor =
                        f.getSetting().createView(textEntry, inflater, holder);

                // Hide the editor's action view.
                holder.findViewById(ViewIds.editor_action).setVisibility(View.GONE);

                // Replaced each time the view is built, so save and collectProblems read the
                // editor that is on screen.
                f.setListener(textEditor);

                container.addView(row);
            }

            // The base contact fields are created after the custom rows.
            super.createContactFields(settingsStore, viewModel, rootView, inflater);
        }
    }

    /**
     * Re-keys a FeedbackType-to-label map by each type's getKey string; a null map gives an empty
     * one.
     */
    private static Map toNameMap(Map keyMap)
    {
        HashMap nameMap = new HashMap();

        if (keyMap != null)
        {
            for (Map.Entry e : ((Set<Map.Entry>) keyMap.entrySet()))
            {
                nameMap.put(((SettingsStore.FeedbackType)e.getKey()).getKey(),
                        (String)e.getValue());
            }
        }

        return nameMap;
    }

    /**
     * Names follow the collection's iteration order, e.g. a keySet of two methods gives a
     * two-element array of their keys.
     */
    private static String[] toNames(Collection keys)
    {
        String[] names = new String[keys.size()];
        int i = 0;
        for (SettingsStore.FeedbackType key : (Collection<SettingsStore.FeedbackType>)keys)
        {
            names[i++] = key.getKey();
        }

        return names;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final SendMessagePlugin plugin = (SendMessagePlugin)getPlugin();
        // Without a plugin the fragment pops at once and leaves panel null.
        if (plugin == null)
        {
            popToBackStackTag();
            return;
        }
        final MfrApplication application = MfrApplication.getInstance();
        // The view model is scoped to this fragment, so the same instance comes back after a
        // configuration change.
        this.viewModel = new ViewModelProvider(this,
                new ViewModelProvider.AndroidViewModelFactory(application))
                .get(SendMessageViewModel.class);

        // This must run before loadValues and restoreState, which iterate the fields and entries
        // it sets up.
        viewModel.setCustomFields(plugin.getCustomFields());

        if (savedInstanceState == null)
        {
            final SettingsStore settingsStore = SettingsStore.getInstance();
            settingsStore.loadAll(application);
            // Custom settings are read from preferences before loadValues copies them into the
            // entries; the reverse order would copy stale values.
            loadCustomFields();
            viewModel.loadValues(settingsStore);

            final PrefsStore prefs = MfrApplication.getInstance().getPrefs();
            // The stored method is kept only if the plugin does not ask every time, prefs hold a
            // value, and the plugin's requirement map lists that method; otherwise the plugin's
            // default method is used.
            if (!plugin.isFeedbackEveryTime() &&
                    settingsStore.feedbackType.hasValueIn(prefs) &&
                    plugin.getFeedbackRequirements().containsKey(
                            SettingsStore.FeedbackType.fromName(settingsStore.feedbackType.getValue())))
            {
                // No change of method.
            }
            else
            {
                // Use the plugin's default method.
                viewModel.feedbackTypeSetting.setValue(plugin.getFeedbackMethod().getKey());
            }
        }
        else
        {
            // On re-creation, bundle values take the place of stored ones.
            viewModel.restoreState(savedInstanceState);
        }
        panel = new CustomFieldsPanel(requireActivity(), viewModel,
                plugin.getValidations(),
                plugin.getFeedbackRequirements(),
                plugin.getFeedbackLabels(), plugin.getFeedbackHeader(),
                plugin.getContactFields());
    }

    private void loadCustomFields()
    {
        final PrefsStore prefs = MfrApplication.getInstance().getPrefs();
        for (CustomField f : viewModel.customFields)
        {
            f.getSetting().load(prefs);
        }
    }

    private void saveCustomFields()
    {
        final PrefsStore prefs = MfrApplication.getInstance().getPrefs();
        for (CustomField f : viewModel.customFields)
        {
            f.getSetting().save(prefs);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        if (panel == null)
        {
            return null;
        }
        final View rootView = inflater.inflate(LayoutIds.fragment_send_message, container, false);
        panel.createView(SettingsStore.getInstance(), viewModel, rootView, inflater);

        final View.OnClickListener okListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SendMessageFragment2.this.submit();
            }
        };
        rootView.findViewById(ViewIds.send_button).setOnClickListener(okListener);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        SendMessagePlugin plugin = (SendMessagePlugin)getPlugin();
        if (plugin != null)
        {
            // The plugin is told whether the form was submitted; a form closed without sending
            // reports false.
            plugin.booleanObserver.setCallbackValue(submitted);
        }
        super.onDestroy();
    }

    public void submit()
    {
        final SettingsStore settingsStore = SettingsStore.getInstance();
        // When save returns false nothing is persisted and the fragment stays open; on success
        // settings are saved first, then custom fields are written to preferences.
        if (panel.save(settingsStore))
        {
            settingsStore.saveAll(requireActivity().getApplicationContext());

            saveCustomFields();
            submitted = true;
            popToBackStackTag();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Writes each custom entry under the key base that restoreState reads.
        super.onSaveInstanceState(outState);
        // Save the view model state.
        viewModel.saveState(outState);
    }
}
