package com.valreren.app.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items that reports taps on a row to an ItemClickListener.
 * Subclasses implement onCreateViewHolder and onBindViewHolder(holder, position) (getItem gives the
 * row's item); the click listener is set on each row's itemView here.
 */
public abstract class ItemListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface ItemClickListener<T> {
        void onItemClick(T item, View itemView);
    }

    protected List<T> items = new ArrayList<T>();
    protected ItemClickListener<T> onItemClickListener;

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(ItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position, @NonNull List<Object> payloads) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(getItem(adapterPosition), view);
                }
            }
        });
        super.onBindViewHolder(holder, position, payloads);
    }
}
