package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.fragment.AttendeeDetailFragment;

/**
 * One-pane host of AttendeeDetailFragment; the intent extras ("id", the list's filter type) become
 * the fragment arguments.
 */
public class AttendeeDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5b_activity_fragment_host);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            AttendeeDetailFragment fragment = new AttendeeDetailFragment();
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().add(R.id.h5b_fragment_container, fragment).commit();
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
