/*
 * Checks the typed address against Android's email pattern, then asks the shared ApiTaskFragment
 * to resend the activation mail. The reply comes back through the base class's onTaskFinished,
 * which passes a success to processTaskFinish below and a failure to the base error handler.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.UITools;

/**
 * Asks the server to send the account activation email again (task 50).
 */
public class ResendActivationActivity extends ValrerenActionBarActivity {

    EditText email;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_activation);
        setTitle(R.string.h5a_resend_activation);

        email = (EditText) findViewById(R.id.resend_activation_email);
        findViewById(R.id.resend_activation_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that stray spaces around the address do not fail the pattern check.
                String value = email.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                    email.setError(getString(R.string.email_error));
                } else if (existsConnectionOrAlertUser()) {
                    // Reached only with a well-formed address and a network connection. Otherwise
                    // the field error or the no-connection alert is shown and no request is sent.
                    apiTaskFragment.resendActivation(value);
                }
            }
        });
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object data) {
        if (taskId.intValue() == 50) {
            // The alert gets the application context, which stays valid after finish() on the next
            // line closes this screen.
            UITools.alertUser(getApplicationContext(), getString(R.string.h5a_activation_sent), false, null, null);
            finish();
        }
    }
}
