/*
 * Takes an event code typed by the user and asks the server for the matching event. When the
 * server answers, it makes that event current and moves on to its update screen through
 * MyEventsActivity.openEvent. A failure is shown to the user as an alert.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.UITools;

/**
 * Finds an event by its code (task 54) and opens it through EventUpdateActivity.
 */
public class EnterCodeEventActivity extends ValrerenActionBarActivity {

    EditText code;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code_event);
        setTitle(R.string.h5a_enter_event_code);

        code = (EditText) findViewById(R.id.event_code);
        findViewById(R.id.event_code_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = code.getText().toString().trim();
                // Blank or all-space input sends nothing, and without a connection the user is
                // alerted instead of the server being called.
                if (value.length() > 0 && existsConnectionOrAlertUser()) {
                    apiTaskFragment.eventByCode(value);
                }
            }
        });
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object data) {
        // Only the code lookup's result is handled, and it carries the event that was found.
        if (taskId.intValue() == 54) {
            MyEventsActivity.openEvent(this, (AppEvent) data);
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object data, ApiException exception) {
        // The server's message is used when there is one; otherwise the generic not-found text is
        // shown.
        String message = exception.getMessage() != null ? exception.getMessage() : getString(R.string.h5a_event_code_not_found);
        UITools.alertUser(this, message, true, null, null);
    }
}
