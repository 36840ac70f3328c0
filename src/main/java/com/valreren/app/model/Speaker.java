/*
 * ORMLite row for a speaker, keyed by "_id"; the photo column keeps photo JSON text, which
 * getPhotoObject turns into a Photo of image URLs on every call.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.google.gson.annotations.JsonAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A speaker of the event.
 */
@DatabaseTable
public class Speaker implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String title;
    @DatabaseField
    public String company;
    @DatabaseField
    public String bio;
    @JsonAdapter(BaseParser.JsonText.class)
    @DatabaseField
    public String photo;
    @DatabaseField
    public Integer position;
    /**
     * Not a column; the same Photo is refilled by each getPhotoObject call, so references held by
     * callers change.
     */
    protected Photo photoObject = new Photo();

    @Override
    public String getId() {
        return id;
    }

    public Photo getPhotoObject() {
        // populate clears every URL first, so a null or unreadable photo yields all-null URLs.
        photoObject.populate(photo);
        return photoObject;
    }
}
