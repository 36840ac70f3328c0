/*
 * Map table access via BaseRepository; besides the per-event listing by position, it can fetch a
 * chosen set of maps by id.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Map;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Maps (places, floor plans) of the events.
 */
public class MapRepository extends BaseRepository<Map> {

    public MapRepository(AppDatabaseHelper helper) {
        super(helper, Map.class);
    }

    @Override
    protected String getOrderColumn() {
        return "position";
    }

    /**
     * Each id is bound as its own IN argument; ids without a row are skipped, and results come by
     * ascending position, not in the order of ids.
     */
    public ArrayList<Map> findByIds(ArrayList<String> ids) {
        try {
            QueryBuilder<Map, String> qb = dao.queryBuilder();
            qb.where().in(ID, selectArgs(ids));
            return new ArrayList<Map>(qb.orderBy("position", true).query());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
