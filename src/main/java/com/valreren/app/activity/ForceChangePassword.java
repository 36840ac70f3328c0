package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valreren.app.R;

/**
 * The password change the server forces after a first sign-in (attendee
 * force_to_change_password); on success it goes on to the event's dashboard.
 */
public class ForceChangePassword extends MyAccountEditPasswordActivity {

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.change_password_info).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPasswordChanged() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
