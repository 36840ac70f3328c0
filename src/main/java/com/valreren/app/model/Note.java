package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A private note the signed-in attendee (userAttendeeId) keeps about an object (an attendee,
 * an exhibitor...) of the event.
 */
@DatabaseTable
public class Note implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String userAttendeeId;
    @DatabaseField
    public String objectId;
    @DatabaseField
    public String objectType;
    @DatabaseField
    public String content;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;

    @Override
    public String getId() {
        return id;
    }
}
