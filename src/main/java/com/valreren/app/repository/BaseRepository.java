package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.filter.Filter;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * Access to one table. Server rows are keyed by the "_id" column and belong to an event through
 * "appEventId". SQL errors are rethrown unchecked.
 */
public class BaseRepository<T> {

    public static final String ID = "_id";
    public static final String APP_EVENT_ID = "appEventId";

    protected final AppDatabaseHelper helper;
    protected final Dao<T, String> dao;

    public BaseRepository(AppDatabaseHelper helper, Class<T> clazz) {
        this.helper = helper;
        try {
            this.dao = helper.getDao(clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<T, String> getDao() {
        return dao;
    }

    public void create(T item) {
        try {
            dao.create(item);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rewrites the row with the item's primary key.
     */
    public void update(T item) {
        try {
            dao.update(item);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public T findOneById(String id) {
        try {
            return dao.queryBuilder().where().eq(ID, new SelectArg(id)).queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The first row of the table, or null when it is empty.
     */
    public T findOne() {
        try {
            return dao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The rows of an event, ordered by getOrderColumn() when it names one.
     */
    public List<T> getAllByEvent(String appEventId) {
        try {
            QueryBuilder<T, String> qb = dao.queryBuilder();
            qb.where().eq(APP_EVENT_ID, new SelectArg(appEventId));
            if (getOrderColumn() != null) {
                qb.orderBy(getOrderColumn(), true);
            }
            return qb.query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes every row whose id is not in ids.
     */
    public void deleteNotInIds(List<String> ids) {
        try {
            DeleteBuilder<T, String> db = dao.deleteBuilder();
            db.where().notIn(ID, selectArgs(ids));
            db.delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes the rows of an event (used when an event is uninstalled or synced again).
     */
    public void deleteByAppEventId(String appEventId) {
        try {
            DeleteBuilder<T, String> db = dao.deleteBuilder();
            db.where().eq(APP_EVENT_ID, new SelectArg(appEventId));
            db.delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void deleteAll() {
        try {
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /* The transaction of the database this repository writes to (Android semantics). */

    public void beginTransaction() {
        helper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        helper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        helper.getWritableDatabase().endTransaction();
    }

    /**
     * Column getAllByEvent orders by; none by default.
     */
    protected String getOrderColumn() {
        return null;
    }

    /**
     * The rows of an event that pass every filter (each adds its condition with where.and()).
     */
    protected QueryBuilder<T, String> filteredQuery(String appEventId, HashMap<String, Filter> filters) throws SQLException {
        QueryBuilder<T, String> qb = dao.queryBuilder();
        Where<T, String> where = qb.where();
        where.eq(APP_EVENT_ID, new SelectArg(appEventId));
        for (Filter filter : filters.values()) {
            filter.applyFilter(qb, where);
        }
        return qb;
    }

    /**
     * The query's rows as a cursor placed before the first row; closing the cursor releases the
     * query.
     */
    protected static Cursor cursor(QueryBuilder<?, ?> qb) throws SQLException {
        Cursor cursor = ((AndroidDatabaseResults) qb.iterator().getRawResults()).getRawCursor();
        // OrmLite's iterator has already moved to the first row
        cursor.moveToPosition(-1);
        return cursor;
    }

    /**
     * One bound argument per value, for IN / NOT IN lists.
     */
    protected static Object[] selectArgs(List<String> values) {
        Object[] args = new Object[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = new SelectArg(values.get(i));
        }
        return args;
    }
}
