/*
 * Shows the current event's attendees in a cursor-backed list, with a submenu to sort by name or
 * company and, when the app enables it, to show only attendees who have logged in. The chosen mode
 * lives in filterType, which comes from the fragment arguments, is saved and restored with
 * instance state, and is copied into the AttendeTagFilter kept under FILTER_TYPE_TAG in the
 * inherited filters map. Each submenu click sets filterType, pushes it into that filter, moves the
 * active icon and calls updateList. updateList then swaps the adapter's cursor for a new
 * repository query that applies every filter in the map.
 */
package com.valreren.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.adapter.AttendeeListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Tag;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeListFragment extends ValrerenListFragment {

    public static final int ATTENDEE_LIST_FILTER_TYPE_NAME = 0;
    public static final int ATTENDEE_LIST_FILTER_TYPE_COMPANY = 1;
    public static final int ATTENDEE_LIST_FILTER_TYPE_LOGIN = 2;
    public static final String FILTER_TYPE = "com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE";
    /**
     * Starts as name mode and is overwritten in onCreateView from the arguments.
     * onViewStateRestored runs later in the fragment lifecycle, so a saved value wins over the
     * argument.
     */
    Integer filterType = ATTENDEE_LIST_FILTER_TYPE_NAME;
    Tag tag;
    Cursor cursor;
    MenuItem sortByNameItem;
    MenuItem sortByCompanyItem;
    MenuItem filterLoggedInItem;

    public int getFilterType() {
        return filterType;
    }

    @Override
    protected ListAdapter getAdapter() {
        // updateList later casts the inherited baseListAdapter to AttendeeListAdapter, so the
        // adapter made here must remain that type.
        return new AttendeeListAdapter(getActivity(), cursor, 0);
    }

    @Override
    protected boolean hasSubMenu() {
        return true;
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    public void initTagFilter(String tagName) {
        // Replaces any filter already stored under FILTER_TYPE_TAG, and seeds it with the current
        // mode so a later query sorts and filters the same way.
        tag = valrerenContext.getDatabaseManager().getTagRepository().findOneById(tagName);
        AttendeTagFilter tagFilter = new AttendeTagFilter(tag);
        tagFilter.setType(filterType);
        this.filters.put(FILTER_TYPE_TAG, tagFilter);
    }

    @Override
    protected void onCreateOptionsMenuSubmenuCustom(Menu menu, final MenuItem subItem) {
        subItem.setIcon(R.drawable.ic_action_sort);

        // sortByNameItem must exist before updateSelectedItemMenu runs, since every branch there
        // sets its icon.
        sortByNameItem = subItem.getSubMenu().add(R.string.atttende_order_menu_alphabetical);
        // Reset to null so the check below can tell whether any "company" form field was found,
        // including when the menu is rebuilt.
        sortByCompanyItem = null;

        try {
            // The form fields are a JSON array of objects carrying field_name and title. A missing
            // key makes get throw JSONException, which is handled by the catch below.
            JSONArray jsonArray = new JSONArray(this.valrerenContext.getApp().attendee_form_fields);

            for (int i = 0, l = jsonArray.length(); i < l; i++) {

                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                if (jsonObject.get("field_name").equals("company")) {
                    String companyTitle = (String) jsonObject.get("title");
                    // Only a form field named "company" gets a titled entry; if several match,
                    // each adds an entry and sortByCompanyItem keeps the last one.
                    sortByCompanyItem = subItem.getSubMenu().add(String.format(getString(R.string.sort_by), companyTitle));
                }
            }
        } catch (JSONException e) {
            // Malformed form JSON falls back to the default company entry, so sortByCompanyItem is
            // never null after this block.
            sortByCompanyItem = subItem.getSubMenu().add(R.string.atttende_order_menu_by_company);
        }

        // No "company" field in the form: fall back to the default company entry
        if (sortByCompanyItem == null) {
            sortByCompanyItem = subItem.getSubMenu().add(R.string.atttende_order_menu_by_company);
        }

        // filterLoggedInItem is created only when the logged-in filter is enabled; every later use
        // of it checks the same flag to avoid a null item.
        if (valrerenContext.getApp().show_logged_filter_in_attendee) {
            filterLoggedInItem = subItem.getSubMenu().add(R.string.attendee_filter_by_logged_in);
        }

        // Runs once every item that might be marked exists, so the saved or argument-supplied mode
        // shows its active icon as soon as the menu opens.
        updateSelectedItemMenu();

        if (valrerenContext.getApp().show_logged_filter_in_attendee) {
            filterLoggedInItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    filterType = ATTENDEE_LIST_FILTER_TYPE_LOGIN;
                    // The cast expects an AttendeTagFilter under FILTER_TYPE_TAG; initTagFilter
                    // and updateList are the methods here that store one.
                    AttendeTagFilter filter = (AttendeTagFilter) filters.get(FILTER_TYPE_TAG);
                    filter.setType(filterType);
                    updateSelectedItemMenu();
                    updateList();
                    return true;
                }
            });
        }

        sortByCompanyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterType = ATTENDEE_LIST_FILTER_TYPE_COMPANY;
                AttendeTagFilter filter = (AttendeTagFilter) filters.get(FILTER_TYPE_TAG);
                filter.setType(filterType);
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });
        sortByNameItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterType = ATTENDEE_LIST_FILTER_TYPE_NAME;
                AttendeTagFilter filter = (AttendeTagFilter) filters.get(FILTER_TYPE_TAG);
                filter.setType(filterType);
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });

        super.onCreateOptionsMenuSubmenuCustom(menu, subItem);
    }

    /**
     * Marks the item for the current filterType with the active icon and clears the others. A
     * value that matches no case leaves the icons unchanged. In login mode with the logged-in
     * option disabled, no item is marked.
     */
    private void updateSelectedItemMenu() {
        switch (filterType) {
            case ATTENDEE_LIST_FILTER_TYPE_COMPANY:
                sortByCompanyItem.setIcon(R.drawable.ic_tag_active);
                sortByNameItem.setIcon(null);
                if (valrerenContext.getApp().show_logged_filter_in_attendee) {
                    filterLoggedInItem.setIcon(null);
                }
                break;
            case ATTENDEE_LIST_FILTER_TYPE_NAME:
                sortByNameItem.setIcon(R.drawable.ic_tag_active);
                sortByCompanyItem.setIcon(null);
                if (valrerenContext.getApp().show_logged_filter_in_attendee) {
                    filterLoggedInItem.setIcon(null);
                }
                break;
            case ATTENDEE_LIST_FILTER_TYPE_LOGIN:
                if (valrerenContext.getApp().show_logged_filter_in_attendee) {
                    filterLoggedInItem.setIcon(R.drawable.ic_tag_active);
                }
                sortByNameItem.setIcon(null);
                sortByCompanyItem.setIcon(null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Requires arguments to be set; when FILTER_TYPE is absent, name mode is used.
        filterType = getArguments().getInt(FILTER_TYPE, ATTENDEE_LIST_FILTER_TYPE_NAME);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FILTER_TYPE, filterType);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt without a default returns 0, which is name mode, if the key is missing from
            // the bundle.
            filterType = savedInstanceState.getInt(FILTER_TYPE);
        }
    }

    @Override
    public void updateList() {
        // With no tag chosen, a filter with a null tag still carries the mode, so the query always
        // receives the sort and login or company condition.
        if (!filters.containsKey(FILTER_TYPE_TAG)) {
            AttendeTagFilter tagFilter = new AttendeTagFilter(null);
            tagFilter.setType(filterType);
            filters.put(FILTER_TYPE_TAG, tagFilter);
        } else {
            AttendeTagFilter tagFilter = (AttendeTagFilter) filters.get(FILTER_TYPE_TAG);
            tagFilter.setType(filterType);
        }
        AttendeeListAdapter adapter = (AttendeeListAdapter) baseListAdapter;
        // Detaches the old cursor and invalidates the list so the previous rows are dropped before
        // the new result is attached.
        adapter.changeCursor(null);
        adapter.notifyDataSetInvalidated();

        // The query is scoped to the current event id. The adapter also receives filterType,
        // presumably so rows can be displayed according to the same mode.
        adapter.changeCursor(valrerenContext.getDatabaseManager()
                .getAttendeeEventRepository()
                .getAllByFilterCursor(
                        valrerenContext.getCurrentAppEvent().id,
                        filters,
                        filterType
                ), filterType);
    }

    /**
     * Builds a subquery on the attendee table and left-joins it into the caller's query. It
     * narrows the subquery by an optional tag and by the current mode.
     */
    public class AttendeTagFilter extends Filter {

        Tag tag;
        Integer type;

        public AttendeTagFilter(Tag tag) {
            super();
            this.tag = tag;
        }

        @Override
        public void applyFilter(QueryBuilder qb, Where where) throws SQLException {

            Dao daoAttendee = valrerenContext.getDatabaseManager().getAttendeeRepository().getDao();
            Dao daoAttendeeTag = valrerenContext.getDatabaseManager().getTagAttendeeRepository().getDao();

            QueryBuilder attendeeQueyBuilder = daoAttendee.queryBuilder();
            QueryBuilder attendeeTagQueyBuilder = daoAttendeeTag.queryBuilder();

            if (this.tag != null) {
                // Keeps only attendee-tag links for this tag and joins them into the attendee
                // subquery. A null tag adds no tag restriction.
                attendeeTagQueyBuilder.where().eq("tag_id", tag.getId());
                attendeeQueyBuilder.leftJoin(attendeeTagQueyBuilder);
            }

            // Login mode keeps attendees whose hasLogged flag is true. Company mode keeps
            // attendees with a non-null company. Name mode adds no condition, and at most one of
            // these branches runs because type holds a single value.
            if (this.type == ATTENDEE_LIST_FILTER_TYPE_LOGIN) {
                attendeeQueyBuilder.where().eq("hasLogged", true);
            }

            if (this.type != null && this.type == ATTENDEE_LIST_FILTER_TYPE_COMPANY) {
                attendeeQueyBuilder.where().isNotNull("company");
            }

            // The attendee subquery, together with any tag join, reaches the caller's query only
            // through this left join.
            qb.leftJoin(attendeeQueyBuilder);
        }

        @Override
        public void applyFilter(Where where) {

        }

        @Override
        public String getValue() {
            return tag.getName();
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }
}
