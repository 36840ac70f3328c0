package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A communication of the event; file is the id of an attached Document, or null.
 */
@DatabaseTable
public class Communication implements IdInterface, Serializable {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String title;
    @DatabaseField
    public String subtitle;
    @DatabaseField
    public String description;
    @DatabaseField
    public String file;
    @DatabaseField
    public Integer position;

    @Override
    public String getId() {
        return id;
    }
}
