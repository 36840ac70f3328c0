package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.adapter.base.BaseListAdapter;

/**
 * The tags a list can be filtered by, one name per row.
 */
public class TagMenuAdapter extends BaseListAdapter {

    /**
     * A tag as the menu and the detail screens show it.
     */
    public interface TagMenuAdapterInterface {
        String getId();

        String getName();
    }

    public TagMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public TagMenuAdapterInterface getItem(int position) {
        return (TagMenuAdapterInterface) super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
