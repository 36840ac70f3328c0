package com.valreren.app.parser.gson.data;

/**
 * A match item of the app config (Gson); updated_at in epoch seconds.
 */
public class MatchItem {

    public String id;
    public String name;
    public long updated_at;
}
