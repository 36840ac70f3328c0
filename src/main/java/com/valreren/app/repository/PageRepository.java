/*
 * Page table access via BaseRepository; per-event listings sort on position.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Page;

/**
 * Information pages.
 */
public class PageRepository extends BaseRepository<Page> {

    public PageRepository(AppDatabaseHelper helper) {
        super(helper, Page.class);
    }

    @Override
    protected String getOrderColumn() {
        // Ascending, lowest position first.
        return "position";
    }
}
