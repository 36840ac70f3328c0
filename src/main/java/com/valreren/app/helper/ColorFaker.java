/*
 * Returns theme colour strings, each read from the current app config on every call, so a changed
 * config is picked up at once; a missing or empty value gives a fixed default, and several UI
 * elements simply reuse the UI colour.
 */
package com.valreren.app.helper;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;

/**
 * Colour strings ("#rrggbb", for Color.parseColor) of the installed app's theme
 * (AppPreferences.config, filled from the public app config); a theme value the config lacks
 * falls back to a neutral default.
 */
public class ColorFaker {

    private static final String DEFAULT_UI = "#3399ff";
    private static final String DEFAULT_BACKGROUND = "#ffffff";
    private static final String DEFAULT_TEXT = "#333333";
    private static final String DEFAULT_SEPARATOR = "#dddddd";
    private static final String DEFAULT_HEADER = "#f0f0f0";

    private static AppPreferences.Config config() {
        return ValrerenContext.getInstance().getAppPref().config;
    }

    /**
     * Treats null and "" alike: theme_ui_color null or "" yields "#3399ff"; any non-empty string,
     * even one that is not a valid colour, is returned unchanged.
     */
    private static String or(String value, String fallback) {
        return value != null && value.length() > 0 ? value : fallback;
    }

    public static String get_theme_ui_color() {
        return or(config().theme_ui_color, DEFAULT_UI);
    }

    public static String get_theme_icons_background_color() {
        return or(config().theme_icons_background_color, DEFAULT_BACKGROUND);
    }

    public static String get_theme_icons_text_color() {
        return or(config().theme_icons_text_color, DEFAULT_TEXT);
    }

    public static String get_theme_icon_separator_color() {
        return or(config().theme_icon_separator_color, DEFAULT_SEPARATOR);
    }

    /**
     * Falls back in two steps: dashboard colour, then the UI colour, then DEFAULT_UI, so an empty
     * dashboard value and an empty UI value together give "#3399ff".
     */
    public static String dashBoardMenuItemColor() {
        return or(config().theme_dashboard_icons_color, get_theme_ui_color());
    }

    public static String PartDrawermenuItemBarBadgeBackgroundColor() {
        return get_theme_ui_color();
    }

    /**
     * Reads the config's hour-header background value.
     */
    public static String list_header_notification_background() {
        return or(config().list_header_hour_background, DEFAULT_HEADER);
    }

    public static String color_unread() {
        return get_theme_ui_color();
    }

    public static String widgetSocialNetLinkVisible() {
        return get_theme_ui_color();
    }

    public static String social_widget_background_color_on() {
        return get_theme_ui_color();
    }
}
