package com.valreren.app.model.base;

/**
 * Rows that belong to a category (the category id) and may carry a colour.
 */
public interface Categorizable {

    String getCategory();

    String getColor();
}
