/*
 * Builds one row per Exhibitor with its name and a downloaded logo, and keeps the ids selected in
 * the list's selection mode. The selection methods only pass through to a FavouriteSelection tied
 * to the exhibitor section type, and getView reads it to shade selected rows. The shading changes
 * only when rows are bound again. Adding or removing favourites acts on whatever is selected at
 * that moment.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Section;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.ImageDownloader;

/**
 * Exhibitor rows (logo and name); rows can be selected for the favourites.
 */
public class ExhibitorListAdapter extends BaseListAdapter implements SelectableListAdapterInterface {

    /**
     * One selection per adapter. setItems leaves it as it is, so ids of rows no longer shown stay
     * selected until it is cleared.
     */
    private final FavouriteSelection selection = new FavouriteSelection(Section.TYPE_EXHIBITOR);

    /**
     * categoryId: the category the list shows (null for all); the items given to setItems are
     * already limited to it by the list's CategoryFilter.
     */
    public ExhibitorListAdapter(Context context, String categoryId) {
        super(context);
    }

    @Override
    public Exhibitor getItem(int position) {
        return (Exhibitor) super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.part_detail_list_item_type_3, parent, false);
            // Hidden only when the row is first inflated; recycled rows keep it hidden.
            convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }
        Exhibitor exhibitor = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(exhibitor.name);

        ImageView photoView = (ImageView) convertView.findViewById(R.id.image);
        // Clears a recycled row's old logo, so a row with no photo, or one still downloading,
        // shows no stale image.
        photoView.setImageDrawable(null);
        if (exhibitor.photo != null) {
            new ImageDownloader().download(exhibitor.getPhotoObject().listUncropped, photoView,
                    valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
        }

        // Set on every bind, selected or not, because a recycled row may still carry the selected
        // color.
        convertView.setBackgroundColor(selection.isSelected(exhibitor.id) ? FavouriteSelection.SELECTED_ROW_COLOR : Color.TRANSPARENT);
        return convertView;
    }

    @Override
    public void addSelectedToFavourite() {
        selection.addToFavourites();
    }

    @Override
    public void removeSelectedToFavourite() {
        selection.removeFromFavourites();
    }

    @Override
    public void selectItemCabHasMapClear() {
        selection.clear();
    }

    @Override
    public void toggleSelectItemCab(IdInterface item) {
        selection.toggle(item);
    }

    @Override
    public int getCountSelected() {
        return selection.count();
    }
}
