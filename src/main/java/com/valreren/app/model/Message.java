/*
 * Server message stored as an ORMLite row; Gson reads the snake_case keys into camelCase fields
 * through SerializedName, and createdAt goes through the EpochSeconds adapter before being kept as
 * a long date column.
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
 * One message of a MessageThread; attendeeId is its author.
 */
@DatabaseTable
public class Message implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @SerializedName("thread_id")
    @DatabaseField
    public String threadId;
    @SerializedName("attendee_id")
    @DatabaseField
    public String attendeeId;
    @DatabaseField
    public String body;
    @SerializedName("created_at")
    @JsonAdapter(BaseParser.EpochSeconds.class)
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date createdAt;
    /**
     * Primitive boolean, so it is false unless a value sets it, including when the JSON has no
     * such key.
     */
    @DatabaseField
    public boolean read;

    @Override
    public String getId() {
        return id;
    }
}
