/*
 * Gives Tag rows the generic BaseRepository access, with no queries or ordering added.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Tag;

/**
 * Tags of the events.
 */
public class TagRepository extends BaseRepository<Tag> {

    public TagRepository(AppDatabaseHelper helper) {
        super(helper, Tag.class);
    }
}
