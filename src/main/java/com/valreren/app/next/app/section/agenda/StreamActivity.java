/*
 * Shows the live stream of one agenda item. The item is read from the local database using an id
 * from the intent. Jsoup parses its stream_html, and the src of the first iframe is loaded in a
 * JavaScript-enabled WebView. FullscreenChromeClient handles fullscreen video from the page. It
 * adds the player view over the whole decor view, hides the system bars and asks for landscape,
 * then undoes this on hide. WebView history is saved and restored through the instance state
 * Bundle.
 */
package com.valreren.app.next.app.section.agenda;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.common.AppDatabaseHelper;
import com.valreren.app.common.AppUtils;
import com.valreren.app.model.AgendaItem;

import java.sql.SQLException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StreamActivity extends Activity {

    /** Immersive fullscreen: the status and navigation bars hidden, the layout drawn beneath them. */
    private static final int IMMERSIVE_FULLSCREEN = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private WebView webView;

    /**
     * Its fields keep state from onShowCustomView until onHideCustomView, so only one fullscreen
     * view is tracked at a time.
     */
    public class FullscreenChromeClient extends WebChromeClient {

        private View customView;
        private int originalOrientation;
        private int originalSystemUiVisibility;

        private CustomViewCallback customViewCallback;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns a blank 10x10 bitmap as the video poster instead of the WebView default.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            // Clearing customView marks the fullscreen state as ended, so the next
            // onShowCustomView shows a view again instead of hiding one.
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
            setRequestedOrientation(this.originalOrientation);
            // The callback lets the page know fullscreen ended. It is then cleared so a stale
            // callback is never called twice.
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
            // This request comes after the restore above, so the activity ends up asking for
            // portrait whatever orientation was saved.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override

        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A show request that arrives while a view is already shown closes the current one and
            // does not show the new view.
            if (customView != null) {
                onHideCustomView();
                return;
            }

            customView = view;
            // Both values are captured before anything changes, so onHideCustomView can put them
            // back.
            originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = getRequestedOrientation();

            customViewCallback = callback;

            ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Immersive fullscreen: hide navigation and status bars
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FULLSCREEN);

            // Fullscreen video asks for landscape. onHideCustomView later asks for portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // If the system bars come back, for example after a user swipe, the listener resets
            // the layout and hides them again.
            customView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {

                    FullscreenChromeClient.this.adjustCustomViewLayout();
                }
            });
        }

        /**
         * Forces zero margins and MATCH_PARENT size on the fullscreen view. It then applies the
         * same flags as onShowCustomView. It depends on customView not being null.
         */
        void adjustCustomViewLayout() {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            customView.setLayoutParams(layoutParams);

            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FULLSCREEN);
        }
    }

    private AgendaItem loadAgendaItem(String id) {
        // A new helper is built on every call and closed after the query. The id is read from the
        // intent extra, not from the method's argument.
        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(this, AppUtils.getDatabaseName());
        try {

            return appDatabaseHelper.getDao(AgendaItem.class).queryBuilder().where().eq("_id", getIntent().getStringExtra("com.valreren.app.next.app.section.agenda.StreamActivity.AGENDA_ITEM_ID")).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            // A SQLException is logged and gives null, and onCreate then uses that result.
            return null;
        } finally {
            appDatabaseHelper.close();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.next_app_section_agenda_stream_activity);

        // Only the first iframe in stream_html is used; its src attribute becomes the URL to load.
        // With no item, or no iframe in its html, nothing is loaded.
        AgendaItem agendaItem = loadAgendaItem("com.valreren.app.next.app.section.agenda.StreamActivity.AGENDA_ITEM_ID");
        Document doc = Jsoup.parse(agendaItem != null && agendaItem.stream_html != null ? agendaItem.stream_html : "");
        Elements iFrames = doc.select("iframe");
        Element iFrame = iFrames.first();

        webView = (WebView) findViewById(R.id.web_view);

        // The JavaScript settings and both clients are applied on every creation. When state is
        // restored, restoreState brings back the page history.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded into this same WebView, once, so links never open an
                // outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new FullscreenChromeClient());

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (iFrame != null) {
            webView.loadUrl(iFrame.attr("src"));

        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the page history a second time from the same Bundle that onCreate already used.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the WebView history into the Bundle so the next onCreate or onRestoreInstanceState
        // can bring it back.
        webView.saveState(outState);
    }
}
