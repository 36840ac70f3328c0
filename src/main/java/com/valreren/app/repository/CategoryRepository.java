/*
 * Category table access through BaseRepository, differing only in the column its per-event listing
 * sorts on.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Category;

/**
 * Exhibitor categories; getAllByEvent gives them by position.
 */
public class CategoryRepository extends BaseRepository<Category> {

    public CategoryRepository(AppDatabaseHelper helper) {
        super(helper, Category.class);
    }

    @Override
    protected String getOrderColumn() {
        // Ascending, so a category at position 0 is listed before one at position 2.
        return "position";
    }
}
