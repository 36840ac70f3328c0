package com.valreren.app.next.bottom_sheet;

/**
 * One entry of a bottom sheet menu: an id the click handler switches on, and its title.
 */
public class SheetItem {

    private final int id;
    private final String title;

    public SheetItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
