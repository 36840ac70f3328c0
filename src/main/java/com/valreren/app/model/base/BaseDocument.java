package com.valreren.app.model.base;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the rows that carry a JSON tags column.
 */
public abstract class BaseDocument {

    /**
     * Tag names; built from getTags() on first use unless a subclass fills it first.
     */
    protected ArrayList<String> tagsArrayList;

    /**
     * The raw tags JSON: an array of names, or of objects with a "name".
     */
    protected abstract String getTags();

    public ArrayList<String> getTagsObject() {
        if (tagsArrayList == null) {
            tagsArrayList = new ArrayList<String>();
            String json = getTags();
            try {
                JSONArray tags = new JSONArray(json == null ? "[]" : json);
                for (int i = 0; i < tags.length(); i++) {
                    Object tag = tags.get(i);
                    tagsArrayList.add(tag instanceof JSONObject ? ((JSONObject) tag).optString("name") : tag.toString());
                }
            } catch (JSONException e) {
                // "null" or not a JSON array: no tags
            }
        }
        return tagsArrayList;
    }
}
