/*
 * Exhibitor table access on BaseRepository, adding a filtered listing: filteredQuery builds the
 * per-event query with each filter's condition, and this class adds the sort.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.Exhibitor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * Exhibitors of the events.
 */
public class ExhibitorRepository extends BaseRepository<Exhibitor> {

    public ExhibitorRepository(AppDatabaseHelper helper) {
        super(helper, Exhibitor.class);
    }

    /**
     * The event's exhibitors that pass every filter, by position then name.
     */
    public List<Exhibitor> getAllByFilter(String appEventId, HashMap<String, Filter> filters) {
        try {
            // Sort keys apply in order: position decides first, and exhibitors with equal position
            // fall back to case-insensitive name, so "alpha" precedes "Beta".
            return filteredQuery(appEventId, filters)
                    .orderBy("position", true)
                    .orderByRaw("name COLLATE NOCASE")
                    .query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
