/*
 * Loads one stored app by the intent's id, shows its name and title, and its Open button restarts
 * MainActivity with that app's name.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.App;

/**
 * Shows an app found by its code ("id" = App id) and opens it through MainActivity's load_app
 * extra.
 */
public class AppDetailActivity extends ValrerenActionBarActivity {

    App app;

    /**
     * MainActivity reads load_app as the app name; CLEAR_TOP replaces the code-entry screen.
     */
    static void openApp(Activity activity, String appName) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("load_app", appName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The detail screen finishes after starting MainActivity, so it is not left on the back
        // stack.
        activity.finish();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);

        // The intent must carry the id of a stored app, since the result is used at once below.
        app = valrerenContext.getDatabaseManager().getAppRepository()
                .findOneById(getIntent().getStringExtra("id"));

        setTitle(app.name);
        ((TextView) findViewById(R.id.app_detail_name)).setText(app.name);
        ((TextView) findViewById(R.id.app_detail_title)).setText(app.title);

        findViewById(R.id.app_detail_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's name, not its id, is what openApp passes on.
                openApp(AppDetailActivity.this, app.name);
            }
        });
    }
}
