/*
 * Shows each Sponsor as a fixed-size logo view built in code, with no layout inflated. Tapping a
 * logo starts SponsorDetailActivity with the sponsor id and the id of its event's sponsor section
 * as extras.
 */
package com.valreren.app.adapter;

import android.content.Intent;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Section;
import com.valreren.app.model.Sponsor;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

/**
 * Sponsor logos for the dashboard's sponsor strip; a tap opens the sponsor.
 */
public class SponsorHomeListAdapter extends BaseListAdapter {

    public SponsorHomeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView logoView = (ImageView) convertView;
        if (logoView == null) {
            logoView = new ImageView(context);
            logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = Tools.dpToPx(context, 6);
            logoView.setPadding(padding, padding, padding, padding);
            // Each cell is 120 by 80 dp with 6 dp padding on every side, converted to pixels for
            // the device density. FIT_CENTER scales the logo to fit inside without cropping.
            logoView.setLayoutParams(new ViewGroup.LayoutParams(Tools.dpToPx(context, 120), Tools.dpToPx(context, 80)));
        }
        final Sponsor sponsor = (Sponsor) getItem(position);
        logoView.setContentDescription(sponsor.name);
        logoView.setImageDrawable(null);
        if (sponsor.photo != null) {
            new ImageDownloader().download(sponsor.getPhotoObject().listUncropped, logoView,
                    valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
        }
        // A new listener is set on every bind, so a recycled view opens the sponsor it now shows,
        // not the one it first showed.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SponsorDetailActivity.class);
                intent.putExtra("id", sponsor.id);
                // The section is looked up at tap time. When the event has no sponsor section, the
                // extra is still put, as null.
                Section section = valrerenContext.getDatabaseManager().getSectionRepository()
                        .findOneByType(Section.TYPE_SPONSOR, sponsor.appEventId);
                intent.putExtra("section_id", section == null ? null : section.id);
                context.startActivity(intent);
            }
        });
        return logoView;
    }
}
