/*
 * ORMLite row for an exhibitor category, keyed by the server id stored in column "_id" and
 * returned by getId for IdInterface.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An exhibitor category (Exhibitor.categoryId), listed by sections grouped in categories.
 */
@DatabaseTable
public class Category implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String color;
    /**
     * Boxed Integer, so a row may have no position at all (null) rather than zero.
     */
    @DatabaseField
    public Integer position;

    @Override
    public String getId() {
        return id;
    }
}
