/*
 * Specializes the shared list fragment for exhibitors. It supplies an ExhibitorListAdapter limited
 * to the category passed in the arguments, and builds the search and tag filters. It refills the
 * adapter from the exhibitor repository, passing the current event id and the whole shared filters
 * map. Search is always enabled.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.ExhibitorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;

public class ExhibitorListFragment extends ValrerenListFragment {

    @Override
    protected ListAdapter getAdapter() {
        String categoryId = getArguments().getString(ARG_CATEGORY_ID);
        return new ExhibitorListAdapter(getActivity(), categoryId);
    }

    @Override
    protected Filter getQueryFilter(String textSearch) {
        return new SearchFilter(textSearch);
    }

    @Override
    public void initTagFilter(String id) {
        // Replaces any earlier tag filter, because the map holds only one filter per type key.
        filters.put(FILTER_TYPE_TAG, new Tag2Filter(
                valrerenContext.getDatabaseManager().getTag2ExhibitorRepository(),
                id));
    }


    @Override
    public void updateList() {
        ((BaseListAdapter)baseListAdapter).setItems(valrerenContext.getDatabaseManager().getExhibitorRepository().getAllByFilter(
                valrerenContext.getCurrentAppEvent().id, filters));
        ((BaseListAdapter)baseListAdapter).notifyDataSetChanged();
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }


}
