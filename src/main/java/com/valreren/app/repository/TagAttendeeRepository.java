/*
 * Attendee tag link table access on BaseRepository, plus a lookup of one attendee's tags that
 * combines the link table with a tag table DAO kept alongside.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Tag links of the attendees.
 */
public class TagAttendeeRepository extends BaseRepository<TagAttendee> {

    /**
     * Tag table DAO, read by getTags.
     */
    private final Dao<Tag, String> tagDao;

    public TagAttendeeRepository(AppDatabaseHelper helper) {
        super(helper, TagAttendee.class);
        try {
            tagDao = helper.getDao(Tag.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The attendee's tags that belong to the event, by name.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getTags(AppEvent appEvent, String attendeeId) {
        try {
            // Subquery of tag ids linked to the attendee across every event; the event condition
            // is applied to the tags themselves.
            QueryBuilder<TagAttendee, String> links = dao.queryBuilder().selectColumns(TagAttendee.TAG_ID);
            links.where().eq(TagAttendee.ATTENDEE_ID, new SelectArg(attendeeId));
            QueryBuilder<Tag, String> qb = tagDao.queryBuilder();
            // appEvent must not be null, since its id is read here; results come in
            // case-insensitive name order.
            qb.where().eq(APP_EVENT_ID, new SelectArg(appEvent.id)).and().in(ID, links);
            return new ArrayList<TagMenuAdapter.TagMenuAdapterInterface>(qb.orderByRaw("name COLLATE NOCASE").query());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
