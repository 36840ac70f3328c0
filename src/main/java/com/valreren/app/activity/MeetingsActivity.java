/*
 * Shows the current attendee's meeting-management page in a WebView with JavaScript enabled,
 * inside the layout returned by getContentViewLayout.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;

public class MeetingsActivity extends ValrerenDrawerActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webview = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // getUser and getAttendee must both return non-null here, or the chained call throws.
        webview.loadUrl(valrerenContext.getUserManager().getUser().getAttendee().getTowerplane_attendee_manage_meetings_url());
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_meetings;
    }
}
