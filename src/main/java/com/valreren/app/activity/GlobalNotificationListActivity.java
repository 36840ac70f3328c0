package com.valreren.app.activity;

import com.valreren.app.model.AppEvent;

/**
 * The app-wide notifications (those sent without an event).
 */
public class GlobalNotificationListActivity extends NotificationListActivity {

    @Override
    protected AppEvent getAppEvent() {
        return null;
    }
}
