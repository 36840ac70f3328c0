package com.valreren.app.model.base;

/**
 * Rows that list screens can select by their server id.
 */
public interface IdInterface {

    String getId();
}
