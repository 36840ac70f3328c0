/*
 * One stored read flag for a notification, keyed by notification id and app event id, with an
 * integer primary key that the database generates.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class NotificationStatus {

    @DatabaseField(columnName = "_id", generatedId = true)
    public int id;

    @DatabaseField
    public Boolean read;

    @DatabaseField
    public String notificationId;

    @DatabaseField
    public String appEventId;
}
