package com.valreren.app.manager;

import android.content.Context;

import java.util.HashMap;

/**
 * The tag (and day) a section's list is filtered by, per section type, while the app runs. Set
 * when a tag is tapped in a detail screen, read when the section's list opens, and cleared when
 * another section is opened from the menu.
 */
public class TagManager extends BaseManager {

    private final HashMap<String, String> activeTags = new HashMap<String, String>();
    private final HashMap<String, String> activeDays = new HashMap<String, String>();

    public TagManager(Context context) {
        super(context);
    }

    public void setActiveTag(String sectionType, String tagId) {
        activeTags.put(sectionType, tagId);
    }

    /**
     * The active tag id of the section type, or null.
     */
    public String getActiveTag(String sectionType) {
        return activeTags.get(sectionType);
    }

    public void setActiveDay(String sectionType, String day) {
        activeDays.put(sectionType, day);
    }

    public String getActiveDay(String sectionType) {
        return activeDays.get(sectionType);
    }

    public void cleanTags() {
        activeTags.clear();
    }

    public void cleanDays() {
        activeDays.clear();
    }
}
