/*
 * Notification status table access on BaseRepository, answering read and unread questions. A
 * second DAO for the notification table lets countNotRead count notifications against a subquery
 * of status rows marked read, while isRead and findOneByNotificationId look at status rows alone.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Read flags of the notifications; a notification without a read status row is unread.
 */
public class NotificationStatusRepository extends BaseRepository<NotificationStatus> {

    /**
     * DAO of the notification table, used only by countNotRead.
     */
    private final Dao<Notification, String> notificationDao;

    public NotificationStatusRepository(AppDatabaseHelper helper) {
        super(helper, NotificationStatus.class);
        try {
            notificationDao = helper.getDao(Notification.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unread notifications of the event (app-wide ones for a null event).
     */
    public int countNotRead(AppEvent appEvent) {
        try {
            // Subquery of notification ids whose status row has read set true; rows with read
            // false, or no row at all, stay out, so those notifications count as unread.
            QueryBuilder<NotificationStatus, String> readIds = dao.queryBuilder().selectColumns("notificationId");
            readIds.where().eq("read", true);
            QueryBuilder<Notification, String> qb = notificationDao.queryBuilder();
            Where<Notification, String> where = qb.where();
            // A null event selects the app-wide notifications, whose appEventId is NULL.
            if (appEvent != null) {
                where.eq(APP_EVENT_ID, new SelectArg(appEvent.id));
            } else {
                where.isNull(APP_EVENT_ID);
            }
            where.and().notIn(ID, readIds);
            // Example: 5 notifications of the event, 2 of them with read status rows, gives 3.
            return (int) qb.countOf();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True only when a status row for the id has read true.
     */
    public boolean isRead(String notificationId) {
        try {
            return dao.queryBuilder().where()
                    .eq("notificationId", new SelectArg(notificationId))
                    .and().eq("read", true)
                    .countOf() > 0;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public NotificationStatus findOneByNotificationId(String notificationId) {
        try {
            return dao.queryBuilder().where().eq("notificationId", new SelectArg(notificationId)).queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
