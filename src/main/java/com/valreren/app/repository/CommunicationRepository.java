/*
 * Communication table access via BaseRepository; only the sort column of the per-event listing is
 * overridden.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Communication;

/**
 * Communications; getAllByEvent gives them by position.
 */
public class CommunicationRepository extends BaseRepository<Communication> {

    public CommunicationRepository(AppDatabaseHelper helper) {
        super(helper, Communication.class);
    }

    @Override
    protected String getOrderColumn() {
        // Sorted ascending: position 1 comes before position 5 in getAllByEvent's result.
        return "position";
    }
}
