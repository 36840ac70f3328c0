package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.MatchItem;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Match items of the app (from the app config).
 */
public class MatchItemRepository extends BaseRepository<MatchItem> {

    public MatchItemRepository(AppDatabaseHelper helper) {
        super(helper, MatchItem.class);
    }

    /**
     * The items with these ids, ordered by orderColumn when not null.
     */
    public ArrayList<MatchItem> findByIds(ArrayList<String> ids, String orderColumn) {
        try {
            QueryBuilder<MatchItem, String> qb = dao.queryBuilder();
            qb.where().in(ID, selectArgs(ids));
            if (orderColumn != null) {
                qb.orderBy(orderColumn, true);
            }
            return new ArrayList<MatchItem>(qb.query());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
