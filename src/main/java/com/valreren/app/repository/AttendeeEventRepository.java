package com.valreren.app.repository;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.AttendeeListFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Which attendees each event lists; the attendee list and its tag menu are read through it.
 */
public class AttendeeEventRepository extends BaseRepository<AttendeeEvent> {

    /**
     * Names Attendee.parseFromCursor reads → the attendee table's columns.
     */
    private static final HashMap<String, String> CURSOR_ALIASES = new HashMap<String, String>();

    static {
        CURSOR_ALIASES.put("has_logged", Attendee.KEY_HAS_LOGGED);
        CURSOR_ALIASES.put("updated_at", Attendee.KEY_UPDATED_AT);
        CURSOR_ALIASES.put("custom_data", "customData");
    }

    private final Dao<Attendee, String> attendeeDao;
    private final Dao<TagAttendee, String> tagAttendeeDao;
    private final Dao<Tag, String> tagDao;

    public AttendeeEventRepository(AppDatabaseHelper helper) {
        super(helper, AttendeeEvent.class);
        try {
            attendeeDao = helper.getDao(Attendee.class);
            tagAttendeeDao = helper.getDao(TagAttendee.class);
            tagDao = helper.getDao(Tag.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The event's tags that some attendee has, by name.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getAllTagsForFilter(AppEvent appEvent) {
        try {
            QueryBuilder<TagAttendee, String> tagIds = tagAttendeeDao.queryBuilder().selectColumns(TagAttendee.TAG_ID);
            QueryBuilder<Tag, String> qb = tagDao.queryBuilder();
            qb.where().eq(APP_EVENT_ID, new SelectArg(appEvent.id)).and().in(ID, tagIds);
            return new ArrayList<TagMenuAdapter.TagMenuAdapterInterface>(qb.orderByRaw("name COLLATE NOCASE").query());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cursor over the attendees of an event that pass the filters (applied to the attendee-event
     * query, which they may join with the attendee table), ordered by name, or by company for
     * ATTENDEE_LIST_FILTER_TYPE_COMPANY. The cursor has the attendee table's columns, also under
     * the names Attendee.parseFromCursor reads (has_logged, updated_at, custom_data).
     */
    public Cursor getAllByFilterCursor(String appEventId, HashMap<String, Filter> filters, Integer filterType) {
        try {
            QueryBuilder<AttendeeEvent, String> attendeeIds = filteredQuery(appEventId, filters);
            attendeeIds.selectColumns(AttendeeEvent.ATTENDEE_ID);

            QueryBuilder<Attendee, String> qb = attendeeDao.queryBuilder();
            qb.where().in(ID, attendeeIds);
            if (filterType != null && filterType == AttendeeListFragment.ATTENDEE_LIST_FILTER_TYPE_COMPANY) {
                qb.orderByRaw("company COLLATE NOCASE");
            }
            qb.orderByRaw("name COLLATE NOCASE");

            return new CursorWrapper(cursor(qb)) {
                @Override
                public int getColumnIndex(String columnName) {
                    String column = CURSOR_ALIASES.get(columnName);
                    return super.getColumnIndex(column != null ? column : columnName);
                }
            };
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
