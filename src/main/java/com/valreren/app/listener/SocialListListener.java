package com.valreren.app.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.model.SocialNet;

/**
 * Opens a social net link: an "email" net starts a mail to its address; any other opens its URL
 * (http:// added when it has no scheme) in the in-app browser, without the drawer.
 */
public class SocialListListener implements View.OnClickListener {

    private final SocialNet socialNet;
    private final Activity activity;

    public SocialListListener(SocialNet socialNet, Activity activity) {
        this.socialNet = socialNet;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if ("email".equals(socialNet.icon)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", socialNet.url, null));
            activity.startActivity(intent);
            return;
        }
        String url = socialNet.url;
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(activity, EmbedBrowserActivity.class);
        intent.putExtra(EmbedBrowserActivity.EXTRA_URL, url);
        intent.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
        activity.startActivity(intent);
    }
}
