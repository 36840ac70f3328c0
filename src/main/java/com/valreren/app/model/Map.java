/*
 * ORMLite row for a map entry keyed by "_id"; a screen can test hasLocation for coordinates or
 * read the plan through getImageObject, which decodes the stored image JSON on each call.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.google.gson.annotations.JsonAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A place or floor plan of the event: a location (latitude/longitude) or an image.
 */
@DatabaseTable
public class Map implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public Double latitude;
    @DatabaseField
    public Double longitude;
    /**
     * Photo JSON of the plan image.
     */
    @JsonAdapter(BaseParser.JsonText.class)
    @DatabaseField
    public String image;
    @DatabaseField
    public Integer position;
    /**
     * Not persisted; reused and refilled by every getImageObject call.
     */
    protected Photo imageObject = new Photo();

    @Override
    public String getId() {
        return id;
    }

    public boolean hasLocation() {
        // Both coordinates are needed; only null counts as missing, so latitude 0.0 with longitude
        // 0.0 still counts as a location.
        return latitude != null && longitude != null;
    }

    public Photo getImageObject() {
        // Decoded again each time, so the result follows the current image string; null or bad
        // JSON leaves every URL null.
        imageObject.populate(image);
        return imageObject;
    }
}
