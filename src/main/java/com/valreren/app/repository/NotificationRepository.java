package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Notifications of an event, or app-wide ones (appEventId null).
 */
public class NotificationRepository extends BaseRepository<Notification> {

    public NotificationRepository(AppDatabaseHelper helper) {
        super(helper, Notification.class);
    }

    /**
     * Stores the notification with an unread status row when it has none yet
     * (NotificationManager.markAsRead only updates an existing row).
     */
    @Override
    public void create(Notification notification) {
        super.create(notification);
        try {
            Dao<NotificationStatus, String> statusDao = helper.getDao(NotificationStatus.class);
            if (statusDao.queryBuilder().where().eq("notificationId", new SelectArg(notification.id)).countOf() == 0) {
                NotificationStatus status = new NotificationStatus();
                status.notificationId = notification.id;
                status.appEventId = notification.appEventId;
                status.read = false;
                statusDao.create(status);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The newest notification of the event (app-wide ones for a null event), or null.
     */
    public Notification getLastNotification(AppEvent appEvent) {
        try {
            return byEvent(appEvent).queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The event's notifications (app-wide ones for a null event), newest first.
     */
    public List<Notification> getAllByEvent(AppEvent appEvent) {
        try {
            return byEvent(appEvent).query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private QueryBuilder<Notification, String> byEvent(AppEvent appEvent) throws SQLException {
        QueryBuilder<Notification, String> qb = dao.queryBuilder();
        if (appEvent != null) {
            qb.where().eq(APP_EVENT_ID, new SelectArg(appEvent.id));
        } else {
            qb.where().isNull(APP_EVENT_ID);
        }
        return qb.orderBy(Notification.KEY_DATE_SEND, false);
    }
}
