/*
 * Builds one row per GenericItem with its name and a downloaded image. It uses the same row layout
 * and exhibitor list image config as the exhibitor rows, with no selection.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.GenericItem;
import com.valreren.app.utils.ImageDownloader;

/**
 * Generic item rows (image and name).
 */
public class GenericItemListAdapter extends BaseListAdapter {

    public GenericItemListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.part_detail_list_item_type_3, parent, false);
            convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }
        // Every item must be a GenericItem, or this cast fails.
        GenericItem item = (GenericItem) getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.name);

        ImageView photoView = (ImageView) convertView.findViewById(R.id.image);
        // Resetting first keeps a recycled row from showing the previous item's picture when this
        // item has no photo or its download is still running.
        photoView.setImageDrawable(null);
        if (item.photo != null) {
            new ImageDownloader().download(item.getPhotoObject().listUncropped, photoView,
                    valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
        }
        return convertView;
    }
}
