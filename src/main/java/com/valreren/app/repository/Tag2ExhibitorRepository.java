/*
 * Answers which tags exhibitors carry, all through one helper. Each public method builds a
 * subquery of tag ids from the link table, narrowed to an event and optionally to one exhibitor or
 * to a category's exhibitors, and tagsIn turns it into tag rows. Three tables meet here, so the
 * link DAO inherited from BaseRepository is joined by DAOs for tags and exhibitors.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2Exhibitor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Tag links of the exhibitors; gives the exhibitor tag menus and an exhibitor's tags.
 */
public class Tag2ExhibitorRepository extends BaseRepository<Tag2Exhibitor> {

    /**
     * Tag table DAO; tagsIn reads the tag rows from it.
     */
    private final Dao<Tag, String> tagDao;
    /**
     * Exhibitor table DAO, used to pick a category's exhibitors.
     */
    private final Dao<Exhibitor, String> exhibitorDao;

    public Tag2ExhibitorRepository(AppDatabaseHelper helper) {
        super(helper, Tag2Exhibitor.class);
        try {
            tagDao = helper.getDao(Tag.class);
            exhibitorDao = helper.getDao(Exhibitor.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The event's tags that some exhibitor has, by name.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> findAllTag2(String appEventId) {
        try {
            // Selects only the tag id column so the query can serve as an IN subquery; a tag
            // linked to several exhibitors still appears once, since IN ignores duplicates.
            QueryBuilder<Tag2Exhibitor, String> links = dao.queryBuilder().selectColumns(Tag2Exhibitor.TAG_ID);
            links.where().eq(APP_EVENT_ID, new SelectArg(appEventId));
            return tagsIn(links);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The event's tags that some exhibitor of the category has, by name.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> findAllTag2ByCategory(String appEventId, String categoryId) {
        try {
            // Two nested subqueries: the event's exhibitor ids in the category, then the tag ids
            // linked to those exhibitors.
            QueryBuilder<Exhibitor, String> exhibitorIds = exhibitorDao.queryBuilder().selectColumns(ID);
            exhibitorIds.where().eq(APP_EVENT_ID, new SelectArg(appEventId))
                    .and().eq("categoryId", new SelectArg(categoryId));
            QueryBuilder<Tag2Exhibitor, String> links = dao.queryBuilder().selectColumns(Tag2Exhibitor.TAG_ID);
            // The event condition is applied to the link rows as well as to the exhibitors.
            links.where().eq(APP_EVENT_ID, new SelectArg(appEventId))
                    .and().in(Tag2Exhibitor.EXHIBITOR_ID, exhibitorIds);
            return tagsIn(links);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The exhibitor's tags in the event, by name.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getTags(String appEventId, String exhibitorId) {
        try {
            // An exhibitor with no links gives an empty subquery, hence an empty list rather than
            // null.
            QueryBuilder<Tag2Exhibitor, String> links = dao.queryBuilder().selectColumns(Tag2Exhibitor.TAG_ID);
            links.where().eq(APP_EVENT_ID, new SelectArg(appEventId))
                    .and().eq(Tag2Exhibitor.EXHIBITOR_ID, new SelectArg(exhibitorId));
            return tagsIn(links);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tagsIn(QueryBuilder<Tag2Exhibitor, String> links) throws SQLException {
        QueryBuilder<Tag, String> qb = tagDao.queryBuilder();
        // Tags are matched on their own _id column and sorted case-insensitively, so "apple"
        // precedes "Banana".
        qb.where().in(ID, links);
        return new ArrayList<TagMenuAdapter.TagMenuAdapterInterface>(qb.orderByRaw("name COLLATE NOCASE").query());
    }
}
