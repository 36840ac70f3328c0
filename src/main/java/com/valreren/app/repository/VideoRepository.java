/*
 * Gives Video rows the BaseRepository access; getAllByEvent returns each event's videos sorted by
 * ascending position.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Video;

/**
 * Videos.
 */
public class VideoRepository extends BaseRepository<Video> {

    public VideoRepository(AppDatabaseHelper helper) {
        super(helper, Video.class);
    }

    @Override
    protected String getOrderColumn() {
        return "position";
    }
}
