/*
 * Holds one event notification as an ORMLite row, filled from an already parsed JSON map by
 * parseFromLinkedTreeMap. That method keeps the custom_data node as a raw JSON string.
 * getCustomDataObject turns that string into a CustomData object on first use and caches it.
 * setSearchField builds _search from title, so it has to run after title is set. isRead is a plain
 * field and is not stored as a column.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Map;

@DatabaseTable
public class Notification implements IdInterface, SearchableInterface {

    /**
     * These constants equal the Java field names title and dateSend.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATE_SEND = "dateSend";

    @DatabaseField(columnName = "_id")
    public String id;

    @DatabaseField
    public String description;

    @DatabaseField
    public Boolean showInHome;

    @DatabaseField
    public String title;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String _search;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateSend;

    @DatabaseField
    public String customData;

    /**
     * Not persisted; stays null until getCustomDataObject first decodes customData.
     */
    protected CustomData customDataObject;

    /* helper fields */
    public Boolean isRead;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(this.title);
    }

    public CustomData getCustomDataObject() {
        // Returns null while customData is null. The empty CustomData is cached before Gson
        // parses, so if fromJson throws, later calls return that empty object instead of parsing
        // again.
        if (this.customDataObject == null && this.customData != null) {
            CustomData cd = new CustomData();
            this.customDataObject = cd;
            Gson gson = new Gson();
            Map customDataMap = gson.fromJson(this.customData, Map.class);
            cd.parseFromLinkedTreeMap(customDataMap);
        }

        return this.customDataObject;
    }

    /**
     * A null appEvent leaves appEventId unchanged. Every other field is overwritten from the map
     * on each call.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> data, AppEvent appEvent) {
        this.id = (String) BaseParser.getValue(data, "id");
        this.description = (String) BaseParser.getValue(data, "description");
        this.showInHome = (Boolean) BaseParser.getValue(data, "show_in_home");
        this.title = (String) BaseParser.getValue(data, "title");
        this.dateSend = BaseParser.getDateValue(data, "date_send");
        this.customData = BaseParser.getValueJson(data, "custom_data");

        if (appEvent != null) {
            this.appEventId = appEvent.id;
        }
    }

    public class CustomData {
        public String object_type;
        public String object_id;

        public void parseFromLinkedTreeMap(Map data) {
            // If the JSON text is the literal null, Gson returns a null map and data.get throws;
            // the catch then leaves both fields null.
            try {
                this.object_type = (String) data.get("object_type");
                this.object_id = (String) data.get("object_id");
            } catch (NullPointerException e) {

            }
        }
    }
}
