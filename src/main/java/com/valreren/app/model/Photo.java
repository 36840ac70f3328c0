package com.valreren.app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The image URLs of one photo, read from the JSON stored in a photo column.
 */
public class Photo {

    public String detailBig;
    public String detailCarousel;
    public String detailMedium;
    public String detailMediumRect;
    public String detailSmall;
    public String list;
    public String listUncropped;
    public String real;

    /**
     * Replaces every URL; null, "null" or unreadable JSON leaves them all null.
     */
    public void populate(String json) {
        JSONObject photo = null;
        if (json != null) {
            try {
                photo = new JSONObject(json);
            } catch (JSONException e) {
                // "null" or not an object: no photo
            }
        }
        detailBig = get(photo, "detail_big");
        detailCarousel = get(photo, "detail_carousel");
        detailMedium = get(photo, "detail_medium");
        detailMediumRect = get(photo, "detail_medium_rect");
        detailSmall = get(photo, "detail_small");
        list = get(photo, "list");
        listUncropped = get(photo, "list_uncropped");
        real = get(photo, "real");
    }

    private static String get(JSONObject photo, String key) {
        return photo == null || photo.isNull(key) ? null : photo.optString(key);
    }
}
