package com.valreren.app.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ValrerenListFragment;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.model.Section;

/**
 * A section's list screen: the subclass's list fragment, and on large screens the selected item's
 * detail fragment beside it (two-pane mode, marked by R.id.list_fragment); on other screens an item
 * opens the subclass's detail screen. When tags are enabled, the list can be filtered by one tag,
 * chosen from the options menu or set in TagManager by a detail screen's tag.
 */
public abstract class ValrerenListActivity extends ValrerenDrawerActivity implements ValrerenListFragment.OnItemSelectedListener {

    protected ValrerenListFragment listFragment;

    private static final int MENU_TAGS = 1;

    protected abstract ValrerenDetailFragment getDetailFragment();

    protected abstract Fragment getListFragment();

    protected abstract DayMenuAdapter getDaysAdapter();

    /**
     * Items are TagMenuAdapter.TagMenuAdapterInterface.
     */
    protected abstract ListAdapter getTagAdapter();

    /**
     * Single pane: opens the tapped item's detail screen.
     */
    protected abstract void initIntent(AdapterView<?> parent, View view, int position, long id);

    /**
     * Two panes: puts the tapped item into the detail fragment's arguments.
     */
    protected abstract void populateArguments(Bundle args, AdapterView<?> parent, View view, int position, long id);

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_valreren_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        listFragment = (ValrerenListFragment) fm.findFragmentById(R.id.list_container);
        if (listFragment == null) {
            listFragment = (ValrerenListFragment) getListFragment();
            Bundle args = new Bundle();
            setFragmentArguments(args);
            listFragment.setArguments(args);
            fm.beginTransaction().add(R.id.list_container, listFragment).commit();
        }

        findViewById(R.id.active_tag_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTag();
            }
        });
        if (isTagsEnabled()) {
            applyActiveTag();
        }
    }

    /**
     * The list fragment's arguments: the section ("section_id" extra) and the category
     * (HomeActivity.EXTRA_CATEGORY_ID extra).
     */
    protected void setFragmentArguments(Bundle parameters) {
        parameters.putString(ValrerenListFragment.SECTION_ID, getIntent().getStringExtra(EXTRA_SECTION_ID));
        parameters.putString(ValrerenBaseFragment.ARG_CATEGORY_ID, getIntent().getStringExtra(HomeActivity.EXTRA_CATEGORY_ID));
    }

    public Fragment getObjectListFragment() {
        return listFragment;
    }

    /**
     * Intent for an item's detail screen; it carries this list's section.
     */
    protected Intent getDetailIntent(Context context, Class<?> detailActivity) {
        Intent intent = new Intent(context, detailActivity);
        intent.putExtra(EXTRA_SECTION_ID, getIntent().getStringExtra(EXTRA_SECTION_ID));
        return intent;
    }

    private boolean isTwoPane() {
        return findViewById(R.id.list_fragment) != null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isTwoPane()) {
            Bundle args = new Bundle();
            args.putString(ValrerenBaseFragment.ARG_CATEGORY_ID, getIntent().getStringExtra(HomeActivity.EXTRA_CATEGORY_ID));
            populateArguments(args, parent, view, position, id);
            ValrerenDetailFragment detailFragment = getDetailFragment();
            detailFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment, detailFragment).commit();
        } else {
            initIntent(parent, view, position, id);
        }
    }

    /**
     * The key under which TagManager keeps this list's tag.
     */
    private String getSectionType() {
        String type = getIntent().getStringExtra("section_type");
        if (type == null && getSection() != null) {
            type = getSection().type;
        }
        return type;
    }

    /**
     * Filters the list by the tag TagManager holds for this section, if any.
     */
    private void applyActiveTag() {
        String tagId = valrerenContext.getTagManager().getActiveTag(getSectionType());
        if (tagId == null) {
            return;
        }
        listFragment.initTagFilter(tagId);
        ListAdapter tags = getTagAdapter();
        for (int i = 0; i < tags.getCount(); i++) {
            TagMenuAdapter.TagMenuAdapterInterface tag = (TagMenuAdapter.TagMenuAdapterInterface) tags.getItem(i);
            if (tagId.equals(tag.getId())) {
                showActiveTag(tag.getName());
            }
        }
    }

    private void selectTag(TagMenuAdapter.TagMenuAdapterInterface tag) {
        valrerenContext.getTagManager().setActiveTag(getSectionType(), tag.getId());
        listFragment.initTagFilter(tag.getId());
        listFragment.updateList();
        showActiveTag(tag.getName());
    }

    private void clearTag() {
        valrerenContext.getTagManager().setActiveTag(getSectionType(), null);
        listFragment.filters.remove(ValrerenListFragment.FILTER_TYPE_TAG);
        listFragment.updateList();
        findViewById(R.id.active_tag_layout).setVisibility(View.GONE);
    }

    private void showActiveTag(String name) {
        ((TextView) findViewById(R.id.active_tag_name)).setText(name);
        findViewById(R.id.active_tag_layout).setVisibility(View.VISIBLE);
    }

    private void showTagMenu() {
        final ListAdapter tags = getTagAdapter();
        new AlertDialog.Builder(this)
                .setTitle(R.string.tags)
                .setAdapter(tags, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectTag((TagMenuAdapter.TagMenuAdapterInterface) tags.getItem(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isTagsEnabled() && !isOpen()) {
            menu.add(Menu.NONE, MENU_TAGS, Menu.NONE, R.string.tags)
                    .setIcon(R.drawable.ic_tag_active)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_TAGS) {
            showTagMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
