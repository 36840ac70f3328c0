/*
 * Builds the whole screen from one ImageView that scales the picture to fit. It takes the title
 * from the optional TITLE extra, then has Glide load the "url" extra into the view.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valreren.app.activity.base.ValrerenActionBarActivity;

/**
 * Shows one image (extra "url") full screen.
 */
public class ShowImageActivity extends ValrerenActionBarActivity {

    public static final String TITLE = "com.valreren.app.activity.ShowImageActivity.TITLE";

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);

        String title = getIntent().getStringExtra(TITLE);
        // Without the TITLE extra, the screen keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        Glide.with(this).load(getIntent().getStringExtra("url")).into(image);
    }
}
