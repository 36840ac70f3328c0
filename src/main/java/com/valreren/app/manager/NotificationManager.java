/*
 * Uses the notification repositories from the database manager to report when notifications were
 * last sent, how many are unread and whether one is read. getLastCheck turns the newest send date
 * into seconds, and markAsRead flips an existing status record to read. Both repositories are
 * fetched once in the constructor, so the database manager must be ready before this manager is
 * built.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.NotificationStatusRepository;

import java.util.TimeZone;

public class NotificationManager extends BaseManager {

    NotificationStatusRepository notificationStatusRepository;

    NotificationRepository notificationRepository;

    public NotificationManager(Context context) {
        super(context);
        notificationStatusRepository = valrerenContext.getDatabaseManager().getNotificationStatusRepository();
        notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();
    }

    // Send dates are shifted from Madrid time to the event's (or app's) timezone; result is in seconds
    public long getLastCheck(AppEvent appEvent) {
        // Returns 0 below when there is no notification yet.
        Notification notification = notificationRepository.getLastNotification(appEvent);
        if (notification != null) {
            App app = ValrerenContext.getInstance().getApp();
            Long time = notification.dateSend.getTime();
            // When an event is given, only its timezone is considered; the app timezone is never
            // used for it, even if the event's timezone is null.
            if (appEvent != null) {
                if (appEvent.timezone != null) {
                    TimeZone madridTimeZone = TimeZone.getTimeZone("Europe/Madrid");
                    TimeZone localTimeZone = TimeZone.getTimeZone(appEvent.timezone);

                    // Both offsets are taken at the send instant, so daylight saving is applied
                    // per date: in July Madrid is +7,200,000 ms, and a zone at -14,400,000 ms
                    // moves the value back by 21,600,000 ms before division.
                    time -= madridTimeZone.getOffset(notification.dateSend.getTime());
                    time += localTimeZone.getOffset(notification.dateSend.getTime());
                }
                // Integer division truncates, e.g. 1,500,999 ms becomes 1,500 seconds.
                time /= 1000;
                return time;
            }

            if (app.timezone != null) {
                TimeZone madridTimeZone = TimeZone.getTimeZone("Europe/Madrid");
                TimeZone localTimeZone = TimeZone.getTimeZone(app.timezone);

                time -= madridTimeZone.getOffset(notification.dateSend.getTime());
                time += localTimeZone.getOffset(notification.dateSend.getTime());
            }
            time /= 1000;

            return time;
        }
        return 0;
    }

    public int getNotificationsNotReadNb(AppEvent appEvent) {
        return notificationStatusRepository.countNotRead(appEvent);
    }

    public boolean isRead(Notification notification) {
        return notificationStatusRepository.isRead(notification.id);
    }

    public void markAsRead(Notification notification) {
        NotificationStatus notificationStatus = notificationStatusRepository.findOneByNotificationId(notification.id);

        // Nothing is written when no status record exists for the notification or it is already
        // read.
        if (notificationStatus != null) {
            if (!notificationStatus.read) {
                notificationStatus.notificationId = notification.id;
                notificationStatus.read = true;
                notificationStatusRepository.update(notificationStatus);
            }
        }
    }
}
