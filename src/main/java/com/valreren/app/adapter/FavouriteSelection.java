package com.valreren.app.adapter;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.base.IdInterface;

import java.util.LinkedHashMap;

/**
 * The rows selected in a list's selection mode, by id, and their transfer to the favourites of
 * one section type. Shared by the selectable adapters.
 */
class FavouriteSelection {

    /**
     * Background of a selected row.
     */
    static final int SELECTED_ROW_COLOR = 0x33000000;

    private final String sectionType;
    private final LinkedHashMap<String, IdInterface> selected = new LinkedHashMap<String, IdInterface>();

    FavouriteSelection(String sectionType) {
        this.sectionType = sectionType;
    }

    void addToFavourites() {
        for (String id : selected.keySet()) {
            ValrerenContext.getInstance().getFavouriteManager().addFavourite(sectionType, id);
        }
    }

    void removeFromFavourites() {
        for (String id : selected.keySet()) {
            ValrerenContext.getInstance().getFavouriteManager().removeFavourite(sectionType, id);
        }
    }

    void clear() {
        selected.clear();
    }

    void toggle(IdInterface item) {
        if (selected.remove(item.getId()) == null) {
            selected.put(item.getId(), item);
        }
    }

    boolean isSelected(String id) {
        return selected.containsKey(id);
    }

    int count() {
        return selected.size();
    }
}
