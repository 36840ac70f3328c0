/*
 * Shows the attendee list for the current app event, using AttendeeListFragment for the list and
 * AttendeeDetailFragment or AttendeeDetailActivity for detail, with a tag filter menu and no day
 * menu. When the user may attend, onCreate adds a toggle button that calls eventAttend or
 * eventUnAttend on apiTaskFragment. onTaskFinished redraws that button and starts a forced
 * attendee sync. Each onResume may start an unforced sync and registers an Otto listener, which
 * onStop unregisters. When an AttendeeSynEvent arrives, the listener tells the list fragment to
 * reload.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.AttendeeListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Attendee;
import com.valreren.app.ui.widget.button.ButtonType3View;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

public class AttendeeListActivity extends ValrerenListActivity {

    private ViewGroup bottomActions;
    private ButtonType3View assistButton;

    /**
     * A separate subscriber object, so the Otto registration done in onResume and undone in onStop
     * covers just the attendee sync handler.
     */
    AttendeeListener attendeeListener = new AttendeeListener();

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AttendeeDetailFragment();
    }

    @Override
    protected Fragment getListFragment() {
        return new AttendeeListFragment();
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day adapter is built, which matches isDaysEnabled returning false.
        return null;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        // The tag menu offers only the attendee tags stored in the local database for the current
        // app event. It is filled once, when the base class asks for the adapter.
        TagMenuAdapter adapter = new TagMenuAdapter(this);
        adapter.setItems(valrerenContext.getDatabaseManager().getAttendeeEventRepository().getAllTagsForFilter(valrerenContext.getCurrentAppEvent()));
        adapter.notifyDataSetChanged();
        return adapter;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    private boolean canAssist() {
        // Both branches need a logged-in user, so this equals logged && (multiEvent ||
        // !usersAttendToEventWhenRegistering). For example, a logged-in user in a single-event app
        // whose users attend on registration gets false, and no button.
        return (valrerenContext.isMultiEvent() && valrerenContext.getUserManager().getUser().getLogged())
                || (valrerenContext.getUserManager().getUser().getLogged() && !valrerenContext.getApp().usersAttendToEventWhenRegistering);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // assistButton exists only when this check passed here, so later calls to
        // updateAssistButton are guarded by the same check.
        if (canAssist()) {
            bottomActions = (ViewGroup) findViewById(R.id.bottomActions);
            bottomActions.setVisibility(View.VISIBLE);

            assistButton = new ButtonType3View(this);

            // MATCH_PARENT in both directions makes the button fill the bottomActions container.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            assistButton.setLayoutParams(params);
            bottomActions.addView(assistButton);

            assistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click toggles the state: it attends when the user is not attending the
                    // current event, and unattends otherwise.
                    if (!valrerenContext.getUserManager().getUser().isAttendEvent(valrerenContext.getCurrentAppEvent())) {
                        apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());
                    } else {
                        apiTaskFragment.eventUnAttend(valrerenContext.getCurrentAppEvent());
                    }
                }
            });
            // Sets the first label, colours and icon before any task has run.
            updateAssistButton();
        }
    }

    private void updateAssistButton() {
        // The two states swap the same two colours, the theme UI colour and final_color_1, and
        // pick a different label and icon. The theme colour string is parsed with Color.parseColor
        // on every call.
        if (valrerenContext.getUserManager().getUser().isAttendEvent(valrerenContext.getCurrentAppEvent())) {
            assistButton.configure(getString(R.string.attending_to_event),
                    getResources().getColor(R.color.final_color_1),
                    Color.parseColor(ColorFaker.get_theme_ui_color()),
                    getResources().getDrawable(R.drawable.check));
        } else {
            assistButton.configure(getString(R.string.attend_to_event),
                    Color.parseColor(ColorFaker.get_theme_ui_color()),
                    getResources().getColor(R.color.final_color_1),
                    getResources().getDrawable(R.drawable.ic_menu_item_drawer_register));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The interval passed for key "task_4" is 1 * 60 * 1000 = 60,000 ms, one minute. The sync
        // asked for here has its second argument set to false, unlike the true used in
        // onTaskFinished.
        if (managerTask.passTimeForRelaunch("task_4", 1 * 60 * 1000)) {
            apiTaskFragment.syncAttendees(this.valrerenContext.getCurrentAppEvent(), false);
        }
        // Registered on every resume and unregistered in onStop, so list updates reach this screen
        // only while it is visible.
        register(attendeeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregister(attendeeListener);
    }

    @Override
    public void onTaskFinished(Integer taskId, Object o, ApiException exception) {
        switch (taskId) {
            // Task ids 16 and 30 take the same path. They redraw the button, if it exists, and
            // resync attendees with the flag set to true.
            case 16:
                if (canAssist()) {
                    updateAssistButton();
                }
                apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), true);

                break;
            case 30:
                if (canAssist()) {
                    updateAssistButton();
                }
                apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), true);
                break;
        }
    }


    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen gets the attendee id and the list fragment's current filter type, so
        // it can work with the same filtered set.
        Intent intent = getDetailIntent(this, AttendeeDetailActivity.class);

        intent.putExtra("id", ((Attendee) parent.getAdapter().getItem(position)).id);
        intent.putExtra(AttendeeListFragment.FILTER_TYPE, ((AttendeeListFragment) getObjectListFragment()).getFilterType());
        startActivity(intent);
    }


    @Override
    protected void populateArguments(Bundle args, AdapterView<?> parent, View view, int position, long id) {
        // Detail fragment arguments carry only the attendee id as a string.
        args.putString("id", ((Attendee) parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected void setFragmentArguments(Bundle parameters) {
        super.setFragmentArguments(parameters);

        // The filter type is copied from the launch intent, so the intent must have extras or this
        // throws. A missing key yields 0, the default of Bundle.getInt.
        parameters.putInt(AttendeeListFragment.FILTER_TYPE, getIntent().getExtras().getInt(AttendeeListFragment.FILTER_TYPE));
    }

    private class AttendeeListener {
        @Subscribe
        public void onAttendeeSynEvent(AttendeeSynEvent taskFinishedEvent) {
            // Reloads the list fragment after each attendee sync, and shows a debug message
            // through Tools.debugMessage.
            listFragment.updateList();
            Tools.debugMessage(getApplicationContext(), "updated attendees");
        }
    }
}
