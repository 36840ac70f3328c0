package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.App;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/**
 * The app's configuration row; in the global database, the downloaded apps.
 */
public class AppRepository extends BaseRepository<App> {

    public AppRepository(AppDatabaseHelper helper) {
        super(helper, App.class);
    }

    /**
     * An app recorded only by name (the downloaded-apps list) is keyed by that name.
     */
    @Override
    public void create(App app) {
        if (app.id == null) {
            app.id = app.name;
        }
        super.create(app);
    }

    public App findOneByName(String name) {
        try {
            return dao.queryBuilder().where().eq("name", new SelectArg(name)).queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cursor over the downloaded apps, by name.
     */
    public Cursor findMyApps() {
        try {
            QueryBuilder<App, String> qb = dao.queryBuilder();
            qb.where().eq("downloaded", true);
            return cursor(qb.orderBy("name", true));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
