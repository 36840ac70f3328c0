/*
 * Social media link table access via BaseRepository, whose per-event listing sorts on position.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.SocialMedia;

/**
 * Social media links of the events.
 */
public class SocialMediaRepository extends BaseRepository<SocialMedia> {

    public SocialMediaRepository(AppDatabaseHelper helper) {
        super(helper, SocialMedia.class);
    }

    @Override
    protected String getOrderColumn() {
        // Ascending: position 0 is listed first.
        return "position";
    }
}
