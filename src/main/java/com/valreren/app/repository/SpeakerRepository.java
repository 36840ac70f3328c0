/*
 * Speaker table access via BaseRepository; getAllByEvent sorts on position.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Speaker;

/**
 * Speakers.
 */
public class SpeakerRepository extends BaseRepository<Speaker> {

    public SpeakerRepository(AppDatabaseHelper helper) {
        super(helper, Speaker.class);
    }

    @Override
    protected String getOrderColumn() {
        // Ascending order, so lower positions come first.
        return "position";
    }
}
