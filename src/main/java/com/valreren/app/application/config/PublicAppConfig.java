/*
 * Plain data holder for the backoffice JSON config, with no behaviour of its own. Its public
 * fields cover the API endpoint, login type, languages, theme colours, database version,
 * unread-comment counters and feature flags. Field names follow the JSON keys as they stand.
 */
package com.valreren.app.application.config;

import com.google.gson.JsonArray;

/**
 * Json config from Backoffice Valreren
 */
public class PublicAppConfig {

	public String apiURL;
	public boolean ask_for_event_code_on_launch;
	/**
	 * Boxed Boolean, so unlike the primitive flags it can be null when the value is absent.
	 */
	public Boolean debug;
	public String gcmKey;

	public String type_login;

	// Language config
	public JsonArray supported_locales;
	public String defaultLaguage;

	// Theme
	public String theme_menu_background_color;
	public String theme_menu_text_color;
	public String theme_menu_selected_color;
	public String theme_menu_separators_color;

	public String theme_icons_background_color;
	public String theme_icon_separator_color;
	public String theme_dashboard_icons_color;
	public String theme_icons_text_color;
	public String final_color_8;
	public String theme_ui_color;

	public String list_header_hour_background;

	public Integer databaseVersion;

	public boolean add_favorite_in_listings;

	// Private comments
	public Long lastCommentCheck;
	/**
	 * Starts at 0 when the object is built with its constructor.
	 */
	public Integer nbUnreadComments = 0;

	// Networking
	public boolean my_agenda_enabled;
	public boolean show_logged_filter_in_attendee;
}
