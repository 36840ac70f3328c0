package com.valreren.app.application.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * App-wide settings kept as one Gson JSON string in SharedPreferences. config is never null.
 */
public class AppPreferences {

	private static final String PREFERENCES_NAME = "com.valreren.app.application.config.AppPreferences";
	private static final String KEY_CONFIG = "config";

	public static class Config {

		/**
		 * Every field of the public app config, plus the API URL of the app in use.
		 */
		public static class Global extends PublicAppConfig {
		}

		public Global global = new Global();
		public PrivateAppConfig privateConfig;
		public boolean installed;
		public Integer databaseVersion;

		// Theme, copied from the public app config
		public String theme_ui_color;
		public String final_color_8;
		public String theme_menu_selected_color;
		public String theme_menu_background_color;
		public String theme_menu_separators_color;
		public String theme_menu_text_color;
		public String theme_dashboard_icons_color;
		public String theme_icons_background_color;
		public String theme_icons_text_color;
		public String theme_icon_separator_color;
		public String list_header_hour_background;
	}

	public Config config;

	private final SharedPreferences preferences;

	public AppPreferences(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String json = preferences.getString(KEY_CONFIG, null);
		if (json != null) {
			config = new Gson().fromJson(json, Config.class);
		}
		if (config == null) {
			config = new Config();
		}
		if (config.global == null) {
			config.global = new Config.Global();
		}
	}

	public void save() {
		preferences.edit().putString(KEY_CONFIG, new Gson().toJson(config)).commit();
	}

	/**
	 * Drops every setting, in memory and in storage.
	 */
	public void reset() {
		config = new Config();
		save();
	}

	public String getApiUrl() {
		return config.global.apiURL;
	}

	public String getApiUrl(String path) {
		return getApiUrl() + path;
	}

	public Long getLastCommentCheck() {
		return config.global.lastCommentCheck;
	}

	public void setLastCheckComments(long lastCheckComments) {
		config.global.lastCommentCheck = lastCheckComments;
	}

	public int getNbUnreadComments() {
		return config.global.nbUnreadComments;
	}

	public void setNbUnreadComments(int nbUnreadComments) {
		config.global.nbUnreadComments = nbUnreadComments;
	}
}
