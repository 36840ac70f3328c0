/*
 * Checks that a new password was typed and repeated identically, then asks the server to change
 * it, passing along the stored user's current password. On success it shows a confirmation and
 * calls onPasswordChanged. That method finishes the screen here, and ForceChangePassword overrides
 * it to go on to the home screen.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.utils.UITools;

/**
 * Changes the signed-in user's password (task 51): new password twice, the current one is the
 * stored user's.
 */
public class MyAccountEditPasswordActivity extends ValrerenActionBarActivity {

    EditText password;
    EditText repeatPassword;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle(R.string.edit_password);

        password = (EditText) findViewById(R.id.change_password_new);
        repeatPassword = (EditText) findViewById(R.id.change_password_repeat);
        findViewById(R.id.change_password_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    void save() {
        String newPassword = password.getText().toString();
        // The checks run in order and stop at the first failure: empty, then mismatch, then
        // connectivity. For example, "abc" and "abd" flag the repeat field and nothing is sent.
        if (newPassword.length() == 0) {
            password.setError(getString(R.string.required));
        } else if (!newPassword.equals(repeatPassword.getText().toString())) {
            repeatPassword.setError(getString(R.string.password_do_not_match));
        } else if (existsConnectionOrAlertUser()) {
            apiTaskFragment.changePassword(valrerenContext.getUserManager().getUser().getPassword(), newPassword);
        }
    }

    /**
     * Called once the server has accepted the new password.
     */
    protected void onPasswordChanged() {
        // Default for a change the user started: close the screen and return to where it came
        // from.
        finish();
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object data) {
        // Result 51 is the password change; all other results are ignored.
        if (taskId.intValue() == 51) {
            UITools.alertUser(getApplicationContext(), getString(R.string.h5a_password_changed), false, null, null);
            onPasswordChanged();
        }
    }
}
