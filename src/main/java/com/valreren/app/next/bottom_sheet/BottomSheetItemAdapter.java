/*
 * RecyclerView adapter for bottom sheet menus: it creates a BottomSheetMenuItemView in code for
 * each row and binds only the title of the SheetItem at that position; the item list and getItem
 * come from ItemListAdapter.
 */
package com.valreren.app.next.bottom_sheet;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.common.ItemListAdapter;

/**
 * Bottom sheet menu rows: one BottomSheetMenuItemView with the item's title per SheetItem.
 */
public class BottomSheetItemAdapter extends ItemListAdapter<SheetItem, BottomSheetItemAdapter.ViewHolder> {

    public BottomSheetItemAdapter() {
        super();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BottomSheetMenuItemView view = new BottomSheetMenuItemView(parent.getContext());
        // Created without inflating into the parent, so it needs explicit params; the row spans
        // the list width and wraps its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ((BottomSheetMenuItemView) holder.itemView).setTitle(getItem(position).getTitle());
    }

    /**
     * Holds nothing but the row view; binding casts itemView back to BottomSheetMenuItemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(BottomSheetMenuItemView itemView) {
            super(itemView);
        }
    }
}
