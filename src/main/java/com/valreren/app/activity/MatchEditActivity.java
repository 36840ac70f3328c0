/*
 * Editing one's match tags: this source holds no content for it, so the screen shows its title.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;

public class MatchEditActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.title)).setText(getTitle());
    }
}
