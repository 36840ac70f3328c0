/*
 * Exhibitor list screen built on the shared list activity: it supplies the exhibitor list and
 * detail fragments, a tag filter menu, and how a tapped exhibitor is opened. A tapped exhibitor's
 * id goes either as an intent extra to a separate detail activity or as a fragment argument. The
 * category id received from the home screen both narrows the tag menu and is carried on to the
 * detail screen. The day menu is off and the tag menu is on.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.fragment.ExhibitorListFragment;
import com.valreren.app.model.Exhibitor;

public class ExhibitorsListActivity extends ValrerenListActivity {


    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new ExhibitorDetailFragment();
    }

    @Override
    protected Fragment getListFragment() {
        return new ExhibitorListFragment();
    }

    @Override
    protected ListAdapter getTagAdapter() {

        final TagMenuAdapter mAdapter = new TagMenuAdapter(this);

        // With a category id, only that category's tags within the current event are listed;
        // without one, every exhibitor tag of the current event is listed.
        String idCategory = getIntent().getStringExtra(HomeActivity.EXTRA_CATEGORY_ID);

        if(idCategory != null){
            mAdapter.setItems(valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().findAllTag2ByCategory(
                    valrerenContext.getCurrentAppEvent().id, idCategory));
        }
        else{
            mAdapter.setItems(valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().findAllTag2(
                    valrerenContext.getCurrentAppEvent().id));
        }
        mAdapter.notifyDataSetChanged();
        return mAdapter;
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view,
                              int position, long id) {
        Intent intent = getDetailIntent(this, ExhibitorDetailActivity.class);
        // The adapter item at the tapped position is cast to Exhibitor, so the list adapter must
        // hold exhibitors.
        intent.putExtra("id",((Exhibitor)parent.getAdapter().getItem(position)).id);
        // The category id is forwarded unchanged, null included, so the detail screen keeps the
        // same category context.
        intent.putExtra(HomeActivity.EXTRA_CATEGORY_ID, getIntent().getStringExtra(HomeActivity.EXTRA_CATEGORY_ID));
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent,
                                     View view, int position, long id) {
        // Same exhibitor id as in initIntent, passed as a fragment argument instead of an intent
        // extra.
        arguments.putString("id", ((Exhibitor) parent.getAdapter().getItem(
                position)).id);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day menu; isDaysEnabled returns false to match.
        return null;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer taskType, Object result,
                               ApiException error) {
    }

}
