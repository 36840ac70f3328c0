/*
 * Survey table access via BaseRepository; getAllByEvent sorts on position.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Survey;

/**
 * Surveys.
 */
public class SurveyRepository extends BaseRepository<Survey> {

    public SurveyRepository(AppDatabaseHelper helper) {
        super(helper, Survey.class);
    }

    @Override
    protected String getOrderColumn() {
        // Ascending order, so lower positions come first.
        return "position";
    }
}
