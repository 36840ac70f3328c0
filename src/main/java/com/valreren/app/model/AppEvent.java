package com.valreren.app.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One event of the app (Gson from the event list and the event sync; JSON keys as the
 * SerializedName values).
 */
@DatabaseTable
public class AppEvent {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String timezone;
    /**
     * 0 while the event is a preview, which then needs previewCode.
     */
    @DatabaseField
    public Integer version;
    @SerializedName("preview_code")
    @DatabaseField
    public String previewCode;
    /**
     * The event's data may only be synced by a logged-in user.
     */
    @SerializedName("syn_logged")
    @DatabaseField
    public boolean synLogged;
    @SerializedName("app_logo")
    @DatabaseField
    public String appLogo;
    @SerializedName("show_sponsors_ordered_at_home")
    @DatabaseField
    public boolean showSponsorsOrderedAtHome;
    /**
     * Local: the event's data is installed on the device.
     */
    @DatabaseField
    public boolean downloaded;

    public boolean isShowSponsorsOrderedAtHome() {
        return showSponsorsOrderedAtHome;
    }
}
