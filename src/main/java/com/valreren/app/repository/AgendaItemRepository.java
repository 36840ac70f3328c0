/*
 * Agenda item table access built on BaseRepository, with its own sort column for event listings.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.AgendaItem;

/**
 * Agenda items; getAllByEvent gives them in start order.
 */
public class AgendaItemRepository extends BaseRepository<AgendaItem> {

    public AgendaItemRepository(AppDatabaseHelper helper) {
        super(helper, AgendaItem.class);
    }

    @Override
    protected String getOrderColumn() {
        // Ascending sort: the smallest dateFrom value comes first.
        return "dateFrom";
    }
}
