package com.valreren.app.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valreren.app.application.ValrerenContext;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over an in-memory list of items; subclasses build the rows.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected List<?> items = new ArrayList<Object>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list empties the adapter. Callers call notifyDataSetChanged afterwards.
     */
    public void setItems(List<?> items) {
        this.items = items != null ? items : new ArrayList<Object>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
