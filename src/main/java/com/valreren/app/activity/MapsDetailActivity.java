/*
 * Loads one map by the intent's id extra and shows its name as both the title and a label. It then
 * downloads the map's real image into the image view, using the current event and the map-list
 * photo settings.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.Map;
import com.valreren.app.utils.ImageDownloader;

/**
 * One map of the event ("id"): its name and its image.
 */
public class MapsDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_detail);

        Map map = valrerenContext.getDatabaseManager().getMapRepository().findOneById(getIntent().getStringExtra("id"));
        setTitle(map.name);
        ((TextView) findViewById(R.id.maps_detail_name)).setText(map.name);

        // Uses the map-list photo configuration, so the detail image follows the same settings as
        // the list.
        new ImageDownloader().download(map.getImageObject().real, (ImageView) findViewById(R.id.maps_detail_image),
                valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getMapListConfig());
    }
}
