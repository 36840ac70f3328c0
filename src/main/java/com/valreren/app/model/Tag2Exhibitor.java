package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a tag to an exhibitor of an event (columns "tag_id", "exhibitorId", "appEventId";
 * Exhibitor has no primary key, so its id is a plain column here).
 */
@DatabaseTable
public class Tag2Exhibitor {

    public static final String TAG_ID = "tag_id";
    public static final String EXHIBITOR_ID = "exhibitorId";

    @DatabaseField(generatedId = true)
    public Long id;
    @DatabaseField(columnName = TAG_ID, foreign = true, foreignAutoRefresh = true)
    public Tag tag;
    @DatabaseField
    public String exhibitorId;
    @DatabaseField
    public String appEventId;

    public Tag2Exhibitor() {
    }

    public Tag2Exhibitor(Tag tag, String exhibitorId, String appEventId) {
        this.tag = tag;
        this.exhibitorId = exhibitorId;
        this.appEventId = appEventId;
    }
}
