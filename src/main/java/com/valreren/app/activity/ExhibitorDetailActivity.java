package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.fragment.base.ValrerenBaseFragment;

/**
 * One-pane host of ExhibitorDetailFragment. The extras become the fragment arguments, and the
 * category extra is also put under the fragment's own category key, so a tag tapped in the
 * detail keeps the list's category.
 */
public class ExhibitorDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5b_activity_fragment_host);

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle(getIntent().getExtras());
            arguments.putString(ValrerenBaseFragment.ARG_CATEGORY_ID,
                    getIntent().getStringExtra(HomeActivity.EXTRA_CATEGORY_ID));

            ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.h5b_fragment_container, fragment).commit();
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
