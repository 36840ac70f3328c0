/*
 * ORMLite row for an information page keyed by the server id in "_id"; which of content or url is
 * used depends on whether url is set.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An information page: HTML content, or a link when url is set.
 */
@DatabaseTable
public class Page implements IdInterface {

    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String title;
    @DatabaseField
    public String content;
    @DatabaseField
    public String url;
    /**
     * Boxed, so a page may have no position (null).
     */
    @DatabaseField
    public Integer position;

    @Override
    public String getId() {
        return id;
    }
}
