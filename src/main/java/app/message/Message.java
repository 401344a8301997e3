package app.message;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import app.http.KeyedItem;
import app.jsonloader.ContactsFactoryImpl;
import app.jsonloader.ContentDataFactory;
import app.media.JsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/**
 * A message of the InternalMessage plugin, parsed from the message list
 * {"messages":[{"Message":{"id","type","title","text","from","priority","groups":[..],"plugin_guid":"g1,g2"}}]}.
 * The read and alerted state of each message id is kept in the app preferences.
 */
public class Message implements KeyedItem {

    /** What the text of a message is. */
    public enum MessageType {
        TEXT,
        WEBAPP_URI,
        EXTERNAL_URI,
        PLUGIN_GUID
    }

    private static final String READ_IDS = "se.evrivik.lib.mfr.Message.ReadIds";
    private static final String ALERTED_IDS = "se.evrivik.lib.mfr.Message.AlertedIds";

    private static ContentDataFactory factory;

    private String id;
    private MessageType type;
    private String title;
    private String text;
    private Date from;
    private int priority;
    private Set<String> groupIds;
    private String[] pluginGuids;

    public Message(JSONObject json) throws JSONException {
        JSONObject obj = json.has("Message") ? json.getJSONObject("Message") : json;
        this.id = obj.getString("id");
        String typeName = JsonUtil.getStringOrNull(obj, "type");
        this.type = parseType(typeName);
        this.title = JsonUtil.getStringOrNull(obj, "title");
        this.text = JsonUtil.getStringOrNull(obj, "text");
        this.from = parseDate(JsonUtil.getStringOrNull(obj, "from"));
        this.priority = obj.optInt("priority", 0);
        this.groupIds = new HashSet<>();
        JSONArray groups = obj.optJSONArray("groups");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                groupIds.add(groups.getString(i));
            }
        }
        String guids = JsonUtil.getStringOrNull(obj, "plugin_guid");
        this.pluginGuids = TextUtils.isEmpty(guids) ? null : guids.split(",");
    }

    /** The parser of the message list. */
    public static ContentDataFactory factory() {
        if (factory == null) {
            factory = new ContactsFactoryImpl("messages") {
                @Override
                public Object parseItem(JSONObject json) throws JSONException {
                    return new Message2(json);
                }
            };
        }
        return factory;
    }

    private static MessageType parseType(String value) {
        if (value != null) {
            for (MessageType type : MessageType.values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
        }
        // Absent or unknown types are shown as text.
        return MessageType.TEXT;
    }

    private static Date parseDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return new Date(0);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(value);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    public String getId() {
        return id;
    }

    public MessageType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Date getFrom() {
        return from;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isHighPriority() {
        return priority > 0;
    }

    public Set<String> getGroupIds() {
        return groupIds;
    }

    public String[] getPluginGuids() {
        return pluginGuids;
    }

    public void copyFrom(Message other) {
        this.id = other.id;
        this.type = other.type;
        this.title = other.title;
        this.text = other.text;
        this.from = other.from;
        this.priority = other.priority;
        this.groupIds = other.groupIds;
        this.pluginGuids = other.pluginGuids;
    }

    @Override
    public String getBody() {
        return id;
    }

    @Override
    public void setResult(Object result) {
        copyFrom((Message) result);
    }

    // Read and alerted state

    private static PrefsStore prefs() {
        return MfrApplication.getInstance().getPrefs();
    }

    private static Set<String> loadIds(String key) {
        Set<String> ids = new HashSet<>();
        String stored = prefs().getString2(key, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getString(i));
                }
            } catch (JSONException e) {
                // Unreadable state is dropped.
            }
        }
        return ids;
    }

    private static void storeIds(String key, Set<String> ids) {
        prefs().putString2(key, new JSONArray(ids).toString());
    }

    private static void addId(String key, String id) {
        Set<String> ids = loadIds(key);
        if (ids.add(id)) {
            storeIds(key, ids);
        }
    }

    public boolean isRead(Context context) {
        return loadIds(READ_IDS).contains(id);
    }

    public boolean isAlerted(Context context) {
        return loadIds(ALERTED_IDS).contains(id);
    }

    public void markRead(Context context) {
        markIdRead(context, id);
    }

    public void markAlerted(Context context) {
        addId(ALERTED_IDS, id);
    }

    public static void markIdRead(Context context, String msgId) {
        if (msgId != null) {
            addId(READ_IDS, msgId);
        }
    }

    /** Drops the read and alerted state of every message id not in the given list. */
    public static void pruneRead(Context context, List<String> currentIds) {
        List<String> keep = currentIds != null ? currentIds : Collections.<String>emptyList();
        for (String key : new String[] {READ_IDS, ALERTED_IDS}) {
            Set<String> ids = loadIds(key);
            if (ids.retainAll(keep)) {
                storeIds(key, ids);
            }
        }
    }

    /** Forgets which messages were read or alerted. */
    public static void clearIdState(Context context) {
        prefs().removeKey(READ_IDS);
        prefs().removeKey(ALERTED_IDS);
    }

    /**
     * Shows the message in a view holding messageTitle, messageText and messageDate.
     *
     * @param compact show the title only, if there is one
     * @param showDate show the date of the message
     * @param showUnread mark an unread message title bold
     */
    public void bindView(View view, Context context, boolean compact, boolean showDate, boolean showUnread) {
        TextView titleView = view.findViewById(ResourceIdsPrimary.messageTitle);
        TextView textView = view.findViewById(ResourceIdsPrimary.messageText);
        TextView dateView = view.findViewById(ResourceIdsPrimary.messageDate);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView.setTypeface(null, showUnread && !isRead(context) ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
        if (textView != null) {
            boolean hideText = compact && !TextUtils.isEmpty(title);
            textView.setText(hideText ? null : text);
        }
        if (dateView != null) {
            dateView.setText(showDate ? DateFormat.getDateFormat(context).format(from) : null);
            dateView.setVisibility(showDate ? View.VISIBLE : View.GONE);
        }
    }
}
