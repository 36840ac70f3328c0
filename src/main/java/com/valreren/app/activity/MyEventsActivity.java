package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The events downloaded on this device (multi-event apps). Opening one makes it the current event
 * and goes to EventUpdateActivity, which syncs it and forwards to its dashboard.
 */
public class MyEventsActivity extends ValrerenDrawerActivity {

    List<AppEvent> events = new ArrayList<AppEvent>();
    ArrayAdapter<String> adapter;

    /**
     * As LoginActivity.goHomeAction does for a chosen event; an optional "from_section" of the
     * starting intent is passed on so EventUpdateActivity opens that section afterwards.
     */
    static void openEvent(Activity activity, AppEvent event) {
        ValrerenContext.getInstance().setCurrentAppEvent(event);
        Intent intent = new Intent(activity, EventUpdateActivity.class);
        String fromSection = activity.getIntent().getStringExtra("from_section");
        if (fromSection != null) {
            intent.putExtra("from_section", fromSection);
        }
        activity.startActivity(intent);
    }

    /**
     * Fills a plain list with the events' names; a tap opens the event.
     */
    static ArrayAdapter<String> bindList(final Activity activity, final List<AppEvent> events) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        for (AppEvent event : events) {
            adapter.add(event.name);
        }
        ListView list = (ListView) activity.findViewById(R.id.plain_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEvent(activity, events.get(position));
            }
        });
        return adapter;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_plain_list;
    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getMyEventsSection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_events);
        adapter = bindList(this, events);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume: an event synced meanwhile shows up.
        events.clear();
        adapter.clear();
        try {
            for (AppEvent event : valrerenContext.getDatabaseManager().getAppEventRepository().getDao()
                    .queryForEq("downloaded", true)) {
                events.add(event);
                adapter.add(event.name);
            }
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }
}
