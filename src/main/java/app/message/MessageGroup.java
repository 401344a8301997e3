/*
 * Holds one message group parsed from JSON and exposes it as a KeyedItem whose key, returned by
 * getBody, is the group id. A shared factory parses each item of the "messagegroups" data into a
 * MessageGroup. setResult copies another group's id, name and label into this one.
 */
package app.message;

import org.json.JSONException;
import org.json.JSONObject;

import app.jsonloader.ContactsFactoryImpl;
import app.jsonloader.ContentDataFactory;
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
        // Expects the values nested under a "Messagegroup" object; org.json throws JSONException
        // when that object is absent.
        JSONObject obj = json.getJSONObject("Messagegroup");
        this.groupId = JsonUtil.getStringOrNull(obj, "id");
        this.groupName = JsonUtil.getStringOrNull(obj, "name");
        this.groupLabel = JsonUtil.getStringOrNull(obj, "label");
    }
    private static ContentDataFactory factory;

    /**
     * Built lazily on the first call and reused afterwards.
     */
    public static ContentDataFactory getFactory() {
        if (factory == null) {
            factory = new ContactsFactoryImpl("messagegroups") {
                @Override
                public MessageGroup parseItem(JSONObject json) throws JSONException {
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
        // getBody returns the other group's id, so this copies the id along with the name and
        // label.
        setGroupId(other.getBody());
        setGroupName(other.getGroupName());
        setGroupLabel(other.getGroupLabel());
    }

    @Override
    public String getBody() {
        return groupId;
    }

    @Override
    public void setResult(Object other) {
        copyFrom((MessageGroup) other);
    }
}
