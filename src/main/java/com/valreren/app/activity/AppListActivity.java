/*
 * Shows the cursor of downloaded apps by name and opens the tapped one through
 * AppDetailActivity.openApp.
 */
package com.valreren.app.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;

/**
 * The apps downloaded on this device; each opens as AppDetailActivity's Open button does.
 */
public class AppListActivity extends ValrerenActionBarActivity {

    /**
     * The cursor is held in a field because the adapter reads it for the life of the screen and
     * the click handler reads it again.
     */
    Cursor apps;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        setTitle(R.string.h5a_my_apps);

        apps = valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
        ListView list = (ListView) findViewById(R.id.plain_list);
        // The cursor's "name" column fills text1 of each row; flags 0 means the adapter does not
        // observe cursor changes.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, apps,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shared cursor is moved to the tapped row before its name column is read.
                apps.moveToPosition(position);
                AppDetailActivity.openApp(AppListActivity.this, apps.getString(apps.getColumnIndex("name")));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed only here, since the list adapter reads it until the screen is
        // destroyed.
        apps.close();
        super.onDestroy();
    }
}
