/*
 * ORMLite row for a tag keyed by "_id", which also serves TagMenuAdapter as a menu entry through
 * getId and getName.
 */
package com.valreren.app.model;

import com.valreren.app.adapter.TagMenuAdapter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tag of the event, linked to attendees (TagAttendee) and exhibitors (Tag2Exhibitor).
 */
@DatabaseTable
public class Tag implements TagMenuAdapter.TagMenuAdapterInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Not part of the adapter interface; lets callers filter tags to one event.
     */
    public String getAppEventId() {
        return appEventId;
    }
}
