package com.valreren.app.model;

import android.net.Uri;

import com.valreren.app.model.base.IdInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloadable document of the event.
 */
@DatabaseTable
public class Document implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String url;
    /**
     * File extension sent by the server (e.g. "pdf"), or null.
     */
    @DatabaseField
    public String extension;
    @DatabaseField
    public Integer position;

    @Override
    public String getId() {
        return id;
    }

    /**
     * The extension, or else the one at the end of the URL's path ("" when there is none).
     */
    public String getSuffix() {
        if (extension != null) {
            return extension;
        }
        String path = Uri.parse(url).getLastPathSegment();
        return path == null || path.lastIndexOf('.') < 0 ? "" : path.substring(path.lastIndexOf('.') + 1);
    }
}
