/*
 * Turns each Date item into one row of the platform's single-line list layout, showing it in the
 * default locale's date style; the items come from setItems.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.adapter.base.BaseListAdapter;

import java.text.DateFormat;
import java.util.Date;

/**
 * The days a list can be filtered by, one formatted date per row.
 */
public class DayMenuAdapter extends BaseListAdapter {

    public DayMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Every item must be a Date, or this cast fails; a recycled row always gets its text
        // replaced.
        Date day = (Date) getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(DateFormat.getDateInstance().format(day));
        return convertView;
    }
}
