/*
 * The gallery section: this source holds no content for it, so the screen shows the section's title.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;

public class GalleryActivity2 extends ValrerenDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(getSection() != null ? getSection().name : getTitle());
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_plain;
    }
}
