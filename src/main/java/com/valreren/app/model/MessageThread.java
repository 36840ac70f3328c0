/*
 * One message thread as an ORMLite row, filled by Gson from snake_case keys through
 * SerializedName; updated_at is read by the EpochSeconds adapter and stored as a long date column,
 * which lets threads be ordered by their last activity.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A private conversation of the signed-in attendee with another attendee (attendeeId).
 */
@DatabaseTable
public class MessageThread implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @SerializedName("attendee_id")
    @DatabaseField
    public String attendeeId;
    @SerializedName("attendee_name")
    @DatabaseField
    public String attendeeName;
    @SerializedName("updated_at")
    @JsonAdapter(BaseParser.EpochSeconds.class)
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;

    @Override
    public String getId() {
        return id;
    }
}
