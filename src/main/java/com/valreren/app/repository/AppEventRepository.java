/*
 * Event table access on top of BaseRepository, adding a check that tells whether any event is
 * stored as downloaded.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.AppEvent;

import java.sql.SQLException;

/**
 * The app's events; downloaded ones have their data installed.
 */
public class AppEventRepository extends BaseRepository<AppEvent> {

    public AppEventRepository(AppDatabaseHelper helper) {
        super(helper, AppEvent.class);
    }

    public boolean hasEventsDownloaded() {
        try {
            // Counts the rows whose downloaded flag is true; a count of 1 or 3 yields true, and 0
            // yields false.
            return dao.queryBuilder().where().eq("downloaded", true).countOf() > 0;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
