/*
 * ORMLite join row linking one Tag to one Attendee, with its own generated id as primary key.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a tag to an attendee (columns "tag_id", "attendee_id").
 */
@DatabaseTable
public class TagAttendee {

    public static final String TAG_ID = "tag_id";
    public static final String ATTENDEE_ID = "attendee_id";

    @DatabaseField(generatedId = true)
    public Long id;
    /**
     * foreignAutoRefresh makes ORMLite load the whole Tag when this row is read, so getTag has its
     * name.
     */
    @DatabaseField(columnName = TAG_ID, foreign = true, foreignAutoRefresh = true)
    public Tag tag;
    /**
     * Without auto refresh, only the attendee's id is filled in when this row is read.
     */
    @DatabaseField(columnName = ATTENDEE_ID, foreign = true)
    public Attendee attendee;

    public TagAttendee() {
    }

    public TagAttendee(Tag tag, Attendee attendee) {
        this.tag = tag;
        this.attendee = attendee;
    }

    public Tag getTag() {
        return tag;
    }
}
