/*
 * Opens one SQLite file per app through OrmLite. On first open it creates a table for each model
 * class in TABLES; when DATABASE_VERSION rises above the stored version it drops and recreates all
 * of them. The constructor turns the given name into a file name before OrmLite opens it, and
 * findByCommentId reads one DocumentFile row by its comment id.
 */
package com.valreren.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Note;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.Video;
import com.valreren.app.next.documents.DocumentFile;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's OrmLite database, holding every table. All helpers (this one, the common/util
 * subclasses and DatabaseManager's) open the same file for a given app.
 */
public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this makes the next open run onUpgrade, which clears every table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Only classes listed here get a table in onCreate or are dropped in onUpgrade.
     */
    private static final Class<?>[] TABLES = {
            App.class, AppEvent.class, AgendaItem.class, Attendee.class, AttendeeEvent.class,
            Category.class, Communication.class, Document.class, DocumentFile.class, Exhibitor.class,
            GenericItem.class, Map.class, MatchItem.class, Message.class, MessageThread.class,
            Note.class, Notification.class, NotificationStatus.class, Page.class, Section.class,
            SocialMedia.class, Speaker.class, Sponsor.class, Survey.class, Tag.class,
            Tag2Exhibitor.class, TagAttendee.class, Video.class
    };

    /**
     * name: a database file name ("….db"), or an app name, which opens that app's database
     * (the file ValrerenContext.databaseName() gives while the app is active).
     */
    public AppDatabaseHelper(Context context, String name) {
        super(context, fileName(context, name), null, DATABASE_VERSION);
    }

    private static String fileName(Context context, String name) {
        // A name already ending in .db is taken as the file name, e.g. "other.db" opens other.db.
        if (name.endsWith(".db")) {
            return name;
        }
        // Otherwise, in single-app mode every name maps to valreren.db; else "expo" maps to
        // expo_app.db.
        return ValrerenContext.getInstance(context).isSingleApp() ? "valreren.db" : name.concat("_app.db");
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so a failed create is rethrown unchecked and
            // opening the database fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * The tables only hold server data and downloads: they are rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table that does not exist does not stop the
                // drop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Tables are recreated only after all drops have run.
        onCreate(database, connectionSource);
    }

    /**
     * The downloaded-document row of a comment, or null.
     */
    public DocumentFile findByCommentId(String commentId) throws SQLException {
        Dao<DocumentFile, Long> dao = getDao(DocumentFile.class);
        // SelectArg binds the id as a query parameter instead of writing it into the SQL;
        // queryForFirst returns the first match or null when none exists.
        return dao.queryBuilder().where().eq(DocumentFile.COMMENT_ID, new SelectArg(commentId)).queryForFirst();
    }
}
