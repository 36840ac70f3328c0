/*
 * Counts an event's unanswered surveys through the database manager's survey repository, and
 * reports whether a given survey was sent.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;

import java.sql.SQLException;

public class SurveyManager extends BaseManager {

    public SurveyManager(Context context) {
        super(context);
    }

    /**
     * Surveys of the event the user has not answered yet (badge of the surveys section).
     */
    public int getNbSurveyNotSent(AppEvent appEvent) {
        try {
            // SelectArg binds the event id as a query parameter rather than inlining it into the
            // SQL; a null appEvent throws before the query runs.
            return (int) valrerenContext.getDatabaseManager().getSurveyRepository().getDao().queryBuilder()
                    .where().eq("appEventId", new SelectArg(appEvent.id)).and().eq("sent", false).countOf();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean surveyHasSent(Survey survey) {
        return survey.sent;
    }
}
