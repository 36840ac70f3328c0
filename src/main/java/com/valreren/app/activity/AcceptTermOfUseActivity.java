/*
 * Shows the app config's term_of_use text with an Accept button for a caller that started this
 * screen for a result.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.Tools;

/**
 * Shows the app's terms of use (app config "term_of_use"); Accept returns RESULT_OK.
 */
public class AcceptTermOfUseActivity extends ValrerenActionBarActivity {

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain term_of_use_text and term_of_use_accept, which are looked up
        // below.
        setContentView(R.layout.activity_accept_term_of_use);
        setTitle(R.string.h5a_terms_of_use);

        Tools.populateFromHTML((TextView) findViewById(R.id.term_of_use_text), valrerenContext.getApp().term_of_use);

        findViewById(R.id.term_of_use_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives RESULT_OK; leaving by
                // back or up sets no result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
