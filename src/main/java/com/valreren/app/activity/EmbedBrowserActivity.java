package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.activity.base.ValrerenActionBarActivity;

/**
 * Shows a web page inside the app.
 */
public class EmbedBrowserActivity extends ValrerenActionBarActivity {

    /**
     * The URL's key is the bare package name, as its callers put it.
     */
    public static final String EXTRA_URL = "com.valreren.app.activity";
    public static final String EXTRA_TITLE = "com.valreren.app.activity.EmbedBrowserActivity.EXTRA_TITLE";

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
