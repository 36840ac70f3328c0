/*
 * Document table access via BaseRepository, whose per-event listing is sorted by a position
 * column.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Document;

/**
 * Documents of the events.
 */
public class DocumentRepository extends BaseRepository<Document> {

    public DocumentRepository(AppDatabaseHelper helper) {
        super(helper, Document.class);
    }

    @Override
    protected String getOrderColumn() {
        // Ascending order, lowest position first.
        return "position";
    }
}
