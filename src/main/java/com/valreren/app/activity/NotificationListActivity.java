/*
 * Shows the notifications of the event returned by getAppEvent through a NotificationListAdapter,
 * which may also hold header rows. Tapping a notification marks it read through the notification
 * manager and reloads all items from the repository, so the grouping changes. It then shows the
 * notification's title and description in a dialog. GlobalNotificationListActivity reuses all of
 * this by returning null from getAppEvent.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.NotificationListAdapter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Section;

/**
 * The current event's notifications, unread first; opening one shows it and marks it read.
 */
public class NotificationListActivity extends ValrerenDrawerActivity {

    private NotificationListAdapter adapter;

    @Override
    protected int getContentViewLayout() {
        return R.layout.h5b_activity_simple_list;
    }

    /**
     * The event whose notifications are listed; null lists the app-wide ones.
     */
    protected AppEvent getAppEvent() {
        return valrerenContext.getCurrentAppEvent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Section section = getSection();
        // Falls back to the notifications string when no section was passed.
        setTitle(section != null ? section.name : getString(R.string.notifications));

        adapter = new NotificationListAdapter(this);
        // The adapter is filled before it is attached to the list, so the first draw already has
        // the items.
        loadNotifications();

        ListView listView = (ListView) findViewById(R.id.h5b_list);
        listView.setEmptyView(findViewById(R.id.h5b_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are not notifications.
                Object item = adapter.getItem(position);
                if (item instanceof Notification) {
                    showNotification((Notification) item);
                }
            }
        });
    }

    private void loadNotifications() {
        // Replaces the adapter's items wholesale from the database each time, and
        // notifyDataSetChanged is then needed for the list to redraw.
        adapter.setItems(valrerenContext.getDatabaseManager().getNotificationRepository().getAllByEvent(getAppEvent()));
        adapter.notifyDataSetChanged();
    }

    private void showNotification(Notification notification) {
        // Marked read before reloading, so the reload already sees the new state.
        valrerenContext.getNotificationManager().markAsRead(notification);
        // Regrouped so the notification moves under the read header.
        loadNotifications();

        new AlertDialog.Builder(this)
                .setTitle(notification.title)
                .setMessage(notification.description)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
