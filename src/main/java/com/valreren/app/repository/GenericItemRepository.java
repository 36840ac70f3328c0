/*
 * Generic item table access through BaseRepository; its per-event listing sorts on position.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.GenericItem;

/**
 * Items of the generic sections.
 */
public class GenericItemRepository extends BaseRepository<GenericItem> {

    public GenericItemRepository(AppDatabaseHelper helper) {
        super(helper, GenericItem.class);
    }

    @Override
    protected String getOrderColumn() {
        // Ascending, so position 0 precedes position 1.
        return "position";
    }
}
