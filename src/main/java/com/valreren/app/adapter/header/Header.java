package com.valreren.app.adapter.header;

/**
 * A section header row mixed into a list adapter's items.
 */
public class Header {

    private final String title;

    public Header(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
