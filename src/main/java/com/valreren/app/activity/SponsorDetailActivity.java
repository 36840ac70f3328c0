/*
 * A sponsor's detail: this source holds no content for it, so the screen shows the sponsor's title (extra "id").
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.Sponsor;

public class SponsorDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        Sponsor item = valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(getIntent().getStringExtra("id"));
        ((TextView) findViewById(R.id.title)).setText(item != null ? item.name : "");
    }
}
