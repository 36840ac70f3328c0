/*
 * Stores favourite ids as one string set per section type in shared preferences. Each add or
 * remove reads the set as a copy, changes the copy and writes it back with a synchronous commit.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's favourites: item ids per section type ("attendees", "exhibitor", ...), kept in the
 * shared preferences "favourites_" + database name (one set per installed app).
 */
public class FavouriteManager extends BaseManager {

    private final SharedPreferences preferences;

    public FavouriteManager(Context context) {
        super(context);
        preferences = context.getSharedPreferences("favourites_" + valrerenContext.databaseName(), Context.MODE_PRIVATE);
    }

    public Set<String> getFavouriteIds(String sectionType) {
        // Returns a new HashSet copy, because the set that getStringSet returns must not be
        // modified; an unknown section type gives an empty set.
        return new HashSet<String>(preferences.getStringSet(sectionType, new HashSet<String>()));
    }

    public boolean isFavourite(String sectionType, String id) {
        return getFavouriteIds(sectionType).contains(id);
    }

    public void addFavourite(String sectionType, String id) {
        Set<String> ids = getFavouriteIds(sectionType);
        ids.add(id);
        // commit() writes to disk before returning, so a later read through another instance sees
        // the id.
        preferences.edit().putStringSet(sectionType, ids).commit();
    }

    public void removeFavourite(String sectionType, String id) {
        Set<String> ids = getFavouriteIds(sectionType);
        ids.remove(id);
        preferences.edit().putStringSet(sectionType, ids).commit();
    }
}
