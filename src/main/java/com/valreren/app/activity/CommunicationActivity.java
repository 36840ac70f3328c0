/*
 * Lists the current event's communications from the local database as two-line rows and opens the
 * detail screen for a tapped one. The communications list is kept in a field because the row maps
 * are built from it in the same order, so a row's position indexes straight back into it when the
 * row is tapped.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current event's communications; a tapped one opens CommunicationDetailActivity.
 */
public class CommunicationActivity extends ValrerenDrawerActivity {

    /**
     * Same order as the adapter rows; the click listener reads it by position.
     */
    private List<Communication> communications;

    @Override
    protected int getContentViewLayout() {
        return R.layout.h5b_activity_simple_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Section section = getSection();
        if (section != null) {
            setTitle(section.name);
        }

        // Read only once in onCreate, so communications stored later show up only when the screen
        // is created again.
        communications = valrerenContext.getDatabaseManager().getCommunicationRepository().getAllByEvent(valrerenContext.getCurrentAppEvent().id);

        List<Map<String, String>> rows = new ArrayList<>();
        for (Communication communication : communications) {
            Map<String, String> row = new HashMap<>();
            row.put("title", communication.title);
            row.put("subtitle", communication.subtitle);
            rows.add(row);
        }

        ListView listView = (ListView) findViewById(R.id.h5b_list);
        // With no communications, the empty view is shown in place of the list.
        listView.setEmptyView(findViewById(R.id.h5b_empty));
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.h5b_list_item_two_lines,
                new String[]{"title", "subtitle"}, new int[]{R.id.h5b_item_title, R.id.h5b_item_subtitle}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CommunicationActivity.this, CommunicationDetailActivity.class);
                // Position n is the n-th communication, since row n was built from it.
                intent.putExtra(CommunicationDetailActivity.COMMUNICATION, communications.get(position));
                startActivity(intent);
            }
        });
    }
}
