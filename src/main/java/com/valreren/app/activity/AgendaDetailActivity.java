/*
 * Hosts AgendaDetailFragment in a single container, handing it the intent extras as its arguments.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.fragment.AgendaDetailFragment;

/**
 * One-pane host of AgendaDetailFragment for the agenda item "id" of the intent.
 */
public class AgendaDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5b_activity_fragment_host);

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            AgendaDetailFragment fragment = new AgendaDetailFragment();
            // The extras are copied into a new Bundle that the fragment owns as its arguments.
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().add(R.id.h5b_fragment_container, fragment).commit();
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
