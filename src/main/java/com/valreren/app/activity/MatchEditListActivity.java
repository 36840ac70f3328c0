/*
 * Editing the match tags one searches (I_SEARCH true) or offers: this source holds no content for
 * it, so the screen shows its title.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;

public class MatchEditListActivity extends ValrerenActionBarActivity {

    public static final String I_SEARCH = "com.valreren.app.activity.MatchEditListActivity.I_SEARCH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getBooleanExtra(I_SEARCH, false)
                ? R.string.match_i_search_button : R.string.match_i_offer_button);
    }
}
