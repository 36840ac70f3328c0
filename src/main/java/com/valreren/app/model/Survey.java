/*
 * ORMLite row for one survey of the event, keyed by the server id in "_id" and exposed through
 * getId.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A survey of the event; sent is local (the user has answered it).
 */
@DatabaseTable
public class Survey implements IdInterface {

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
    @DatabaseField
    public Integer position;
    /**
     * Primitive boolean, so a newly created row starts as not sent (false).
     */
    @DatabaseField
    public boolean sent;

    @Override
    public String getId() {
        return id;
    }
}
