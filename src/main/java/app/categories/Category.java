/*
 * A category node is parsed recursively from JSON, carrying an id, a name, a label and child
 * categories. A single shared factory, named "categories", turns JSON into Category objects, and
 * setResult and copyFrom overwrite an existing node with another node's values.
 */
package app.categories;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;
import app.jsonloader.ContactsFactoryImpl;
import app.jsonloader.ContentDataFactory;
import app.http.KeyedItem;
import app.media.JsonUtil;

public class Category implements KeyedItem {
    private String id;

    private String name;
    private String label;

    private final ArrayList children = new ArrayList();

    public Category(JSONObject json) throws JSONException {
        // Each node is an object with a "Category" object that holds id, name and label, plus a
        // sibling "children" array of nodes of the same shape.
        JSONObject categoryObj = json.getJSONObject("Category");
        this.setId(JsonUtil.getStringOrNull(categoryObj, "id"));
        this.setName(JsonUtil.getStringOrNull(categoryObj, "name"));
        this.setLabel(JsonUtil.getStringOrNull(categoryObj, "label"));
        // When the children array is missing, a warning is logged and the node stays a leaf.
        JSONArray json_children = json.optJSONArray("children");
        if (json_children != null) {
            for (int i = 0 ; i < json_children.length() ; i++) {
                this.children.add(new Category(json_children.getJSONObject(i)));
            }
        } else {
            Logger2.warning("Missing JSON array 'children' for category: " + this.name);
        }
    }

    private static ContentDataFactory CACHE;

    /**
     * Created on the first call and reused afterwards. Its parseItem builds a full Category tree
     * from each JSON item.
     */
    public static ContentDataFactory getCache() {
        if (CACHE == null) {
            CACHE = new ContactsFactoryImpl ("categories") {
                @Override
                public Category parseItem(JSONObject json) throws JSONException {
                    return new Category(json);
                }
            };
        }

        return CACHE;
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList getChildren() {
        return this.children;
    }

    /**
     * A node with an empty children array is also a leaf.
     */
    public boolean isLeaf() {
        return this.children.isEmpty();
    }

    public void setId (String id) {
        this.id = id;
    }

    public void setLabel (String label) {
        this.label = label;
    }

    public void setName (String name) {
        this.name = name;
    }

    @Override
    public String getBody () {
        // getBody returns the category id.
        return this.id;
    }

    @Override
    public void setResult (Object item) {
        this.copyFrom((Category) item);
    }

    /**
     * The children list is refilled with the same child objects as the source, so both nodes share
     * those children.
     */
    public void copyFrom (Category copyFrom) {
        this.setId(copyFrom.getBody());
        this.setName(copyFrom.getName());
        this.setLabel(copyFrom.getLabel());
        this.children.clear();
        this.children.addAll(copyFrom.getChildren());
    }
}
