package app.message;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.ContentDataFactory;
import app.data.JsonDataFactory;
import app.http.KeyedItem;
import app.media.JsonUtil;

/**
 * Item containing a message group.
 * Can be used to filter messages.
 * Contains 3 attributes: id, name and label.
 */
public class MessageGroup implements KeyedItem {
    private String groupId;
    private String groupName;
    private String groupLabel;

    public MessageGroup(JSONObject json) throws JSONException {
        JSONObject obj = json.getJSONObject("Messagegroup");
        this.groupId = JsonUtil.getStringOrNull(obj, "id");
        this.groupName = JsonUtil.getStringOrNull(obj, "name");
        this.groupLabel = JsonUtil.getStringOrNull(obj, "label");
    }
    private static ContentDataFactory factory;

    public static ContentDataFactory getFactory() {
        if (factory == null) {
            factory = new JsonDataFactory("messagegroups") {
                @Override
                public MessageGroup create(JSONObject json) throws JSONException {
                    return new MessageGroup(json);
                }
            };
        }
        return factory;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupId(String gi) {
        groupId = gi;
    }

    public void setGroupLabel(String label) {
        groupLabel = label;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void copyFrom(MessageGroup other) {
        setGroupId(other.getId());
        setGroupName(other.getGroupName());
        setGroupLabel(other.getGroupLabel());
    }

    @Override
    public String getId() {
        return groupId;
    }

    @Override
    public void update(Object other) {
        copyFrom((MessageGroup) other);
    }
}
