/*
 * ORMLite row for a video of the event, keyed by the server id in "_id" and exposed through getId.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A video of the event.
 */
@DatabaseTable
public class Video implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String url;
    /**
     * Boxed, so a video may have no position (null).
     */
    @DatabaseField
    public Integer position;

    @Override
    public String getId() {
        return id;
    }
}
