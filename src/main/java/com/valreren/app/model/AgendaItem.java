/*
 * An agenda session stored by OrmLite and read by Gson, with its dates converted from epoch
 * seconds and its places kept as JSON text. getMapsIds and getMapsToString both go through
 * getMaps, which parses that text anew on each call. Parsing stops at the first error and keeps
 * the entries read before it, so bad text yields fewer places or none rather than an exception.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One session of the event's agenda.
 */
@DatabaseTable
public class AgendaItem implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    /**
     * OrmLite stores the date as its millisecond long because of DATE_LONG.
     */
    @SerializedName("date_from")
    @JsonAdapter(BaseParser.EpochSeconds.class)
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @SerializedName("date_to")
    @JsonAdapter(BaseParser.EpochSeconds.class)
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;
    @SerializedName("allow_comments")
    @DatabaseField
    public boolean allowComments;
    /**
     * HTML holding the live stream's iframe, or null.
     */
    @DatabaseField
    public String stream_html;
    /**
     * JSON array of the item's places, [{"id":..,"name":..}].
     */
    @JsonAdapter(BaseParser.JsonText.class)
    @DatabaseField
    public String maps;

    @Override
    public String getId() {
        return id;
    }

    public ArrayList<String> getMapsIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (JSONObject map : getMaps()) {
            // optString gives "" for an entry without an id, so such an entry still adds an empty
            // id.
            ids.add(map.optString("id"));
        }
        return ids;
    }

    /**
     * The place names joined by ", ", or null when the item has none.
     */
    public String getMapsToString() {
        StringBuilder names = new StringBuilder();
        for (JSONObject map : getMaps()) {
            // A separator goes before every name except the first, so names a and b give "a, b".
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(map.optString("name"));
        }
        return names.length() > 0 ? names.toString() : null;
    }

    private ArrayList<JSONObject> getMaps() {
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();
        try {
            // A null field parses as an empty array. If the text itself fails to parse, result
            // stays empty.
            JSONArray array = new JSONArray(maps == null ? "[]" : maps);
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            // "null" or not an array of objects: no places
        }
        return result;
    }
}
