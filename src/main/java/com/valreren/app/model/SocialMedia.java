/*
 * Describes one social media link of an event, stored as an ORMLite row. It has a display name, a
 * type string, a URL, a sort position and an owning event id. The static iconResources table maps
 * each TYPE_ constant to a drawable. setSearchField builds the _search column from name, so it
 * must run after name is set.
 */
package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

@DatabaseTable
public class SocialMedia implements IdInterface, SearchableInterface {

    public static final String KEY_NAME = "name";

    public static final String TYPE_TWITTER_HASHTAG = "twitter-hashtag";
    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_LINKEDIN = "linkedin";
    /**
     * This value is "google+", which is not the "google_plus" used by SocialNet.TYPE_GOOGLE_PLUS,
     * so the two type sets can't be compared directly.
     */
    public static final String TYPE_GOOGLE_PLUS = "google+";
    public static final String TYPE_YOUTUBE = "youtube";
    public static final String TYPE_DEFAULT = "other";
    /**
     * Filled once in the static block below. get returns null for any type string without an
     * entry, including null.
     */
    public static final HashMap<String, Integer> iconResources = new HashMap<String, Integer>();

    static {
        iconResources.put(TYPE_TWITTER_HASHTAG, R.drawable.social_media_hashtag);
        iconResources.put(TYPE_TWITTER, R.drawable.social_media_twitter);
        iconResources.put(TYPE_FACEBOOK, R.drawable.social_media_facebook);
        iconResources.put(TYPE_LINKEDIN, R.drawable.social_media_linkedin);
        iconResources.put(TYPE_GOOGLE_PLUS, R.drawable.social_media_google_plus);
        iconResources.put(TYPE_YOUTUBE, R.drawable.social_media_youtube);
        iconResources.put(TYPE_DEFAULT, R.drawable.social_media_other);
    }

    @DatabaseField(columnName = "_id")
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String type;

    @DatabaseField
    public String url;

    @DatabaseField
    public Integer position;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String _search;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        // Only name feeds the search column, so url and type can't be found through a search.
        this._search = Tools.createSearchField(this.name);
    }
}
