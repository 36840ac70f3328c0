package com.valreren.app.adapter;

import com.valreren.app.model.base.IdInterface;

/**
 * A list adapter whose rows can be selected in the list's selection mode (contextual action bar)
 * and then added to or removed from the favourites. Implementers are BaseAdapters.
 */
public interface SelectableListAdapterInterface {

    void addSelectedToFavourite();

    void removeSelectedToFavourite();

    /**
     * Empties the selection.
     */
    void selectItemCabHasMapClear();

    /**
     * Selects the item, or unselects it when it was selected.
     */
    void toggleSelectItemCab(IdInterface item);

    int getCountSelected();
}
