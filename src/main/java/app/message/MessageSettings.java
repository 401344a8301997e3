package app.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;

/**
 * The user's message group choices. Each known group (id, name) is enabled or disabled; the
 * enabled ones form {@link #filterGroups}, whose names are sent to the server at startup, and a
 * group never chosen counts as enabled. Stored in the app preferences.
 */
public class MessageSettings {

    /** Told when the group choices change. */
    public interface GroupListener {
        void onSettingsChanged(MessageSettings settings);
    }

    /** A set of groups, id to name. */
    public static class GroupSet {
        private final Map<String, String> groups = new LinkedHashMap<>();

        public Set<String> getIds() {
            return groups.keySet();
        }

        public List<String> getGroups() {
            return new ArrayList<>(groups.values());
        }
    }

    private static final String GROUPS_KEY = "se.evrivik.lib.mfr.MessageSettings.Groups";
    private static final String VERSION_KEY = "se.evrivik.lib.mfr.MessageSettings.Version";
    private static final int VERSION = 1;

    private static MessageSettings instance;

    /** The enabled groups. */
    public final GroupSet filterGroups = new GroupSet();

    /** Every group the user has chosen for: id to enabled. */
    private final Map<String, Boolean> choices = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();
    private final List<GroupListener> listeners = new ArrayList<>();

    public static synchronized MessageSettings getInstance() {
        if (instance == null) {
            instance = new MessageSettings();
        }
        return instance;
    }

    private static PrefsStore prefs(Context context) {
        return ((MfrApplication) context.getApplicationContext()).getPrefs();
    }

    public boolean isGroupEnabled(String id) {
        Boolean enabled = choices.get(id);
        return enabled == null || enabled;
    }

    public void setGroupEnabled(Context context, MessageGroup group, boolean enabled) {
        choices.put(group.getBody(), enabled);
        names.put(group.getBody(), group.getGroupName());
        updateFilterGroups();
        saveAll(context);
        for (GroupListener listener : new ArrayList<>(listeners)) {
            listener.onSettingsChanged(this);
        }
    }

    public void addListener(GroupListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GroupListener listener) {
        listeners.remove(listener);
    }

    /** Brings stored settings of an older version up to this one. */
    public void migrate(Context context) {
        PrefsStore prefs = prefs(context);
        if (prefs.getInt2(VERSION_KEY, 0) < VERSION) {
            // No earlier layout holds group choices; mark the store current.
            prefs.putInt2(VERSION_KEY, VERSION);
        }
    }

    public void loadAll(Context context) {
        choices.clear();
        names.clear();
        String stored = prefs(context).getString2(GROUPS_KEY, null);
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                JSONObject enabled = json.getJSONObject("enabled");
                JSONObject groupNames = json.getJSONObject("names");
                for (java.util.Iterator<String> keys = enabled.keys(); keys.hasNext(); ) {
                    String id = keys.next();
                    choices.put(id, enabled.getBoolean(id));
                    names.put(id, groupNames.optString(id, id));
                }
            } catch (JSONException e) {
                // Unreadable settings: start over.
                choices.clear();
                names.clear();
            }
        }
        updateFilterGroups();
    }

    private void saveAll(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("enabled", new JSONObject(choices));
            json.put("names", new JSONObject(names));
            prefs(context).putString2(GROUPS_KEY, json.toString());
        } catch (JSONException e) {
            // Maps of strings and booleans always serialize.
        }
    }

    private void updateFilterGroups() {
        filterGroups.groups.clear();
        for (Map.Entry<String, Boolean> choice : choices.entrySet()) {
            if (choice.getValue()) {
                filterGroups.groups.put(choice.getKey(), names.get(choice.getKey()));
            }
        }
    }
}
