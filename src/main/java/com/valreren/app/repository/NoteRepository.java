/*
 * Note table access on BaseRepository, plus a static lookup that reaches the repository through
 * the app context's database manager instead of needing an instance.
 */
package com.valreren.app.repository;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Note;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

/**
 * Notes the signed-in attendee keeps about attendees, exhibitors...
 */
public class NoteRepository extends BaseRepository<Note> {

    public NoteRepository(AppDatabaseHelper helper) {
        super(helper, Note.class);
    }

    /**
     * The user's latest note about the object, or null.
     */
    public static Note findFirstNote(Context context, String userAttendeeId, String objectId) throws SQLException {
        // Obtains the shared NoteRepository from the context singleton, so callers need only a
        // Context.
        NoteRepository repository = ValrerenContext.getInstance(context).getDatabaseManager().getNoteRepository();
        // A descending updatedAt sort with queryForFirst picks the newest note; both the user and
        // the object must match.
        return repository.dao.queryBuilder()
                .orderBy("updatedAt", false)
                .where().eq("userAttendeeId", new SelectArg(userAttendeeId))
                .and().eq("objectId", new SelectArg(objectId))
                .queryForFirst();
    }
}
