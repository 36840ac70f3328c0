/*
 * Gson target for the app configuration reply: a status code plus a content object whose
 * snake_case field names match the JSON keys. Nested lists map to MatchItem and Event objects,
 * while attendee form fields and supported locales stay as raw JsonArray for the caller to read.
 */
package com.valreren.app.parser.gson;

import com.valreren.app.parser.gson.data.MatchItem;
import com.google.gson.JsonArray;

import java.util.ArrayList;

public class AppConfParser {

    /*-------------------- CLASS --------------------*/

    public class Status {

        public int code;
    }


    /**
     * Only the id of each event is read; Gson ignores any other keys in an event.
     */
    private class Event {

        public String id;
    }

    public class Content {

        /**
         * Boolean flags that are absent from the JSON stay false, because Gson leaves unmatched
         * fields at their defaults.
         */
        public boolean add_favorite_in_listings;
        public boolean allow_messages;
        public boolean allow_user_registration;
        public boolean has_app_password;
        public JsonArray attendee_form_fields;
        public String default_locale;
        public boolean documents_downloadable;
        public String icon;
        public String id;
        public boolean matches_enabled;
        public ArrayList<MatchItem> match_items;
        /**
         * Size limit in bytes, held as a long.
         */
        public long comment_wall_document_max_size_bytes;
        public boolean has_term_of_use;
        public String description;
        public boolean multievent;
        public boolean my_agenda_enabled;
        public boolean notes_enabled;
        public boolean private_app;
        /**
         * Boxed, so a missing star count reads as null rather than 0.
         */
        public Integer rating_number_stars;
        public boolean registration_needs_email_validation;
        public boolean ask_for_event_code_on_launch;
        public boolean show_labels_in_carousel;
        public boolean show_logged_filter_in_attendee;
        public boolean speaker_questions_by_speaker;
        public String splash;
        public JsonArray supported_locales;
        public String term_of_use;
        /**
         * Theme values are kept as plain strings; no parsing happens here.
         */
        public String theme_dashboard_icons_color;
        public String theme_icon_separator_color;
        public String theme_icons_background_color;
        public String theme_icons_text_color;
        public String theme_menu_background_color;
        public String theme_menu_selected_color;
        public String theme_menu_separators_color;
        public String theme_menu_text_color;
        public String theme_ui_color;
        public String timezone;
        public String title;
        public boolean users_attend_to_event_when_registering;
        public String type_login;
        public ArrayList<Event> events;
        public boolean has_linkedin_integration;
    }

    /*-------------------- VARIABLES --------------------*/

    public Status status;
    public Content content;
}
