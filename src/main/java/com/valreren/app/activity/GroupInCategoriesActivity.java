/*
 * Builds a one-line list of the current event's categories. On a tap it starts the activity the
 * section maps its type to, passing the section's type and id and the chosen category's id. The
 * categories field keeps the rows' order, so a tapped position finds its category. The started
 * screen is told to open without its drawer.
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
import com.valreren.app.model.Category;
import com.valreren.app.model.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry screen of a section grouped in categories: lists the event's categories, and each one
 * opens the section's own list screen restricted to that category.
 */
public class GroupInCategoriesActivity extends ValrerenDrawerActivity {

    private List<Category> categories;

    @Override
    protected int getContentViewLayout() {
        return R.layout.h5b_activity_simple_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Final because the click listener reads it when a row is tapped.
        final Section section = getSection();
        setTitle(section.name);

        categories = valrerenContext.getDatabaseManager().getCategoryRepository().getAllByEvent(valrerenContext.getCurrentAppEvent().id);

        List<Map<String, String>> rows = new ArrayList<>();
        for (Category category : categories) {
            Map<String, String> row = new HashMap<>();
            row.put("title", category.name);
            rows.add(row);
        }

        ListView listView = (ListView) findViewById(R.id.h5b_list);
        listView.setEmptyView(findViewById(R.id.h5b_empty));
        // Only the title key is bound, so this adapter gives the two-line item's subtitle view no
        // text.
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.h5b_list_item_two_lines,
                new String[]{"title"}, new int[]{R.id.h5b_item_title}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target class comes from getActivityByType for this section, so this one
                // category screen serves sections of different types.
                Intent intent = new Intent(GroupInCategoriesActivity.this, section.getActivityByType());
                intent.putExtra("section_type", section.type);
                intent.putExtra("section_id", section.id);
                // Position n maps to categories.get(n), since row n was built from that category.
                intent.putExtra(HomeActivity.EXTRA_CATEGORY_ID, categories.get(position).id);
                // The category list stays the way back, so the list opens without the drawer.
                intent.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
                startActivity(intent);
            }
        });
    }
}
