package com.valreren.app.model;

/**
 * Rows with a "_search" column that the search filter matches; call setSearchField() after the
 * fields it is built from are set.
 */
public interface SearchableInterface {

    void setSearchField();
}
