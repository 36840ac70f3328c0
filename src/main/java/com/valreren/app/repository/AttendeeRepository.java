package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Attendee;

/**
 * Attendees (one row per attendee, whatever the event).
 */
public class AttendeeRepository extends BaseRepository<Attendee> {

    public AttendeeRepository(AppDatabaseHelper helper) {
        super(helper, Attendee.class);
    }
}
