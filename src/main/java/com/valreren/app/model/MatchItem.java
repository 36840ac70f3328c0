package com.valreren.app.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A matchmaking option an attendee can search for or offer (from the app config).
 */
@DatabaseTable
public class MatchItem {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;

    public void parseFromParse(com.valreren.app.parser.gson.data.MatchItem matchItem) {
        id = matchItem.id;
        name = matchItem.name;
        updatedAt = new Date(matchItem.updated_at * 1000L);
    }
}
