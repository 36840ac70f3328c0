/*
 * Hides the action bar, shows an update layout and asks apiTaskFragment to sync the current app
 * event. When a SynAppEventEvent arrives, it stores that event as current and, for a logged-in
 * user, queues and launches an attendee profile task. It then opens the forced password change
 * screen, or else the activity of the section returned by getSectionFrom (HomeActivity when none),
 * and finishes.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.ApiAttendeeProfileTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.model.Section;
import com.squareup.otto.Subscribe;

public class EventUpdateActivity extends ValrerenActionBarActivity {

    /**
     * Keeps repeated onResume calls from registering this activity on the bus more than once.
     */
    boolean registered = false;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_event_update);
        // Every caller comes here to have the event synced; the button retries.
        updateEvent(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The base listener is unregistered so that this activity, not valrerenListener, receives
        // the sync result.
        unregister(valrerenListener);
        if (!registered) {
            register(this);
            registered = true;
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object o, ApiException exception) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onSyncAppEventEvent(SynAppEventEvent event) {
        // Handled once: this screen finishes here and must not forward a later event's sync. Left
        // before any sync, onDestroy unregisters it.
        unregister(this);
        valrerenContext.setCurrentAppEvent(event.getEvent());
        // The attendee profile task is queued and launched only for a logged-in user, and runs
        // alongside the navigation below.
        if (valrerenContext.getUserManager().getUser().getLogged()) {
            managerTask.addTask(new ApiAttendeeProfileTask(null));
            managerTask.launch();
        }

        Section section = getSectionFrom();
        Class<?> activity;
        String sectionId = null;
        // A null section sends the user to HomeActivity, and section_id stays null in the extras.
        if (section != null) {
            activity = section.getActivityByType();
            sectionId = section.id;
        } else {
            activity = HomeActivity.class;
        }

        // A required password change takes priority over any section, so the section chosen above
        // is ignored in that case.
        if (valrerenContext.isForceChangePassword()) {
            startActivity(new Intent(this, ForceChangePassword.class));
            finish();
        } else {
            Intent intent = new Intent(EventUpdateActivity.this, activity);
            intent.putExtra("section_id", sectionId);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Takes a View so it can be a layout click handler; onCreate passes null.
     */
    public void updateEvent(View view) {
        apiTaskFragment.sync(valrerenContext.getCurrentAppEvent());
    }

}
