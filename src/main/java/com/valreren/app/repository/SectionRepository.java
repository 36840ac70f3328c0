package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Section;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Sections (dashboard and drawer entries) of the events.
 */
public class SectionRepository extends BaseRepository<Section> {

    public SectionRepository(AppDatabaseHelper helper) {
        super(helper, Section.class);
    }

    @Override
    protected String getOrderColumn() {
        return "position";
    }

    /**
     * The event's first section of this type, or null.
     */
    public Section findOneByType(String type, String appEventId) {
        try {
            return dao.queryBuilder().orderBy("position", true).where()
                    .eq("type", new SelectArg(type))
                    .and().eq(APP_EVENT_ID, new SelectArg(appEventId))
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The event's sections by position.
     */
    public List<Section> getAll(String appEventId) {
        return getAllByEvent(appEventId);
    }

    /**
     * Number of the event's sections that are not public (need a signed-in user).
     */
    public long countPrivateSections(String appEventId) {
        try {
            return dao.queryBuilder().where()
                    .eq(APP_EVENT_ID, new SelectArg(appEventId))
                    .and().eq("isPublic", false)
                    .countOf();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
