package com.valreren.app.model;

import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attendee listed in an event (columns "attendee_id", "appEventId"), with the attendee's
 * search text so the attendee list can be searched.
 */
@DatabaseTable
public class AttendeeEvent implements SearchableInterface {

    public static final String ATTENDEE_ID = "attendee_id";

    @DatabaseField(generatedId = true)
    public Long id;
    @DatabaseField(columnName = ATTENDEE_ID, foreign = true)
    public Attendee attendee;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String _search;

    public AttendeeEvent() {
    }

    public AttendeeEvent(Attendee attendee, String appEventId) {
        this.attendee = attendee;
        this.appEventId = appEventId;
        setSearchField();
    }

    @Override
    public void setSearchField() {
        _search = Tools.createSearchField(attendee.name, attendee.company, attendee.title);
    }
}
