package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Sponsor;

import java.util.Collections;
import java.util.List;

/**
 * Sponsors of the events.
 */
public class SponsorRepository extends BaseRepository<Sponsor> {

    public SponsorRepository(AppDatabaseHelper helper) {
        super(helper, Sponsor.class);
    }

    @Override
    protected String getOrderColumn() {
        return "position";
    }

    /**
     * The event's sponsors for the home strip: by position when ordered, else shuffled.
     */
    public List<Sponsor> getAllForHome(String appEventId, boolean ordered) {
        List<Sponsor> sponsors = getAllByEvent(appEventId);
        if (!ordered) {
            Collections.shuffle(sponsors);
        }
        return sponsors;
    }
}
