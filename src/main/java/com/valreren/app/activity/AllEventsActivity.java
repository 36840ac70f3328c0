/*
 * Fetches the event list from the server once on creation and mirrors it into a name list shared
 * with MyEventsActivity's binding.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's events as the server lists them (task 53); opening one goes through
 * EventUpdateActivity like MyEventsActivity.
 */
public class AllEventsActivity extends ValrerenDrawerActivity {

    /**
     * Parallel to the adapter's names: both are cleared and filled together, so position n in the
     * list is events.get(n).
     */
    List<AppEvent> events = new ArrayList<AppEvent>();
    ArrayAdapter<String> adapter;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_plain_list;
    }

    @Override
    protected Section getFakeSectionActive() {
        // Supplies the section manager's all-events section where the base class asks for an
        // active section.
        return valrerenContext.getSectionManager().getAllEventsSection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.all_events);
        adapter = MyEventsActivity.bindList(this, events);

        // Without a connection no request is sent and the list stays empty.
        if (existsConnectionOrAlertUser()) {
            apiTaskFragment.eventList();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void processTaskFinish(Integer taskId, Object data) {
        // Results under other task ids are ignored here.
        if (taskId.intValue() == 53) {
            // Clearing both first keeps the two lists aligned when a second result arrives.
            events.clear();
            adapter.clear();
            for (AppEvent event : (List<AppEvent>) data) {
                events.add(event);
                adapter.add(event.name);
            }
        }
    }
}
