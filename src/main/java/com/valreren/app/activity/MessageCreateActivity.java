/*
 * Lets the user type a private message to the attendee given by the "id" extra, and titles the
 * screen with that attendee's name. Send trims the text and rejects an empty one with an error on
 * the field; otherwise it asks the server to send the message. When the send finishes, the user
 * sees a confirmation and the screen closes.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.Attendee;
import com.valreren.app.utils.UITools;

/**
 * Writes and sends a private message to the attendee "id" (task 52).
 */
public class MessageCreateActivity extends ValrerenActionBarActivity {

    /**
     * Kept from the intent so the click handler sends to the same attendee whose name titles the
     * screen.
     */
    String attendeeId;
    EditText text;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_create);

        attendeeId = getIntent().getStringExtra("id");
        Attendee attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(attendeeId);
        setTitle(attendee.name);

        text = (EditText) findViewById(R.id.message_create_text);
        findViewById(R.id.message_create_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = text.getText().toString().trim();
                // The text is trimmed first, so text made only of spaces counts as empty and is
                // never sent.
                if (message.length() == 0) {
                    text.setError(getString(R.string.required));
                } else if (existsConnectionOrAlertUser()) {
                    apiTaskFragment.sendMessage(attendeeId, message);
                }
            }
        });
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object data) {
        if (taskId.intValue() == 52) {
            UITools.alertUser(getApplicationContext(), getString(R.string.h5a_message_sent), false, null, null);
            finish();
        }
    }
}
