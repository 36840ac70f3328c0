/*
 * App configuration kept as an OrmLite row. populateFromParser copies a parsed AppConfParser
 * content into the fields, getAttendeeFormFields turns the stored JSON text back into objects, and
 * equals compares the configured fields so two configs can be told apart. downloaded,
 * data_from_code and downloaded_by_code are left out of both populateFromParser and equals.
 * Repopulating a row therefore keeps them, and changing them does not make two instances unequal.
 */
package com.valreren.app.model;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.parser.gson.AppConfParser;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * The app's configuration (from /api/sync/app-config) and, in the global database, one row per
 * downloaded app keyed by its name.
 */
@DatabaseTable
public class App {

    /**
     * Primary key column "_id". populateFromParser sets it from the content's id, so the same
     * config id maps to the same row.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    /**
     * The app name of the private config (APP_NAME), used to find the row again.
     */
    @DatabaseField
    public String name;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    @DatabaseField
    public String icon;
    @DatabaseField
    public String splash;
    @DatabaseField
    public String timezone;
    @DatabaseField
    public String default_locale;
    @DatabaseField
    public String type_login;
    @DatabaseField
    public String term_of_use;
    /**
     * JSON array text of AttendeeFormField objects.
     */
    @DatabaseField
    public String attendee_form_fields;
    /**
     * Boxed, so it may hold null; equals compares it with Objects.equals, where two nulls count as
     * equal.
     */
    @DatabaseField
    public Boolean multievent;
    @DatabaseField
    public boolean privateApp;
    @DatabaseField
    public boolean hasAppPassword;
    @DatabaseField
    public boolean matchesEnabled;
    @DatabaseField
    public boolean allowMessages;
    @DatabaseField
    public boolean allowUserRegistration;
    @DatabaseField
    public boolean usersAttendToEventWhenRegistering;
    @DatabaseField
    public boolean registrationNeedsEmailValidation;
    @DatabaseField
    public boolean hasLinkedinIntegration;
    @DatabaseField
    public boolean hasTermOfUse;
    @DatabaseField
    public boolean notes_enabled;
    @DatabaseField
    public boolean speaker_questions_by_speaker;
    @DatabaseField
    public boolean my_agenda_enabled;
    @DatabaseField
    public boolean ask_for_event_code_on_launch;
    @DatabaseField
    public boolean add_favorite_in_listings;
    @DatabaseField
    public boolean show_logged_filter_in_attendee;
    @DatabaseField
    public long comment_wall_document_max_size_bytes;
    /* local state, not part of the configuration */
    @DatabaseField
    public boolean downloaded;
    @DatabaseField
    public String data_from_code;
    @DatabaseField
    public String downloaded_by_code;

    /**
     * Overwrites every configuration field from the content, nulls included, and leaves the local
     * download fields untouched. The parser and its content must not be null.
     */
    public void populateFromParser(AppConfParser parser) {
        AppConfParser.Content content = parser.content;
        // The name comes from the private app config through the ValrerenContext singleton, not
        // from the server content, so that singleton must exist before this call.
        name = ValrerenContext.getInstance().getPrivateAppConfig().getAPP_NAME();
        id = content.id;
        title = content.title;
        description = content.description;
        icon = content.icon;
        splash = content.splash;
        timezone = content.timezone;
        default_locale = content.default_locale;
        type_login = content.type_login;
        term_of_use = content.term_of_use;
        // The form fields are stored as their toString text, which getAttendeeFormFields later
        // parses back with Gson.
        attendee_form_fields = content.attendee_form_fields == null ? null : content.attendee_form_fields.toString();
        multievent = content.multievent;
        privateApp = content.private_app;
        hasAppPassword = content.has_app_password;
        matchesEnabled = content.matches_enabled;
        allowMessages = content.allow_messages;
        allowUserRegistration = content.allow_user_registration;
        usersAttendToEventWhenRegistering = content.users_attend_to_event_when_registering;
        registrationNeedsEmailValidation = content.registration_needs_email_validation;
        hasLinkedinIntegration = content.has_linkedin_integration;
        hasTermOfUse = content.has_term_of_use;
        notes_enabled = content.notes_enabled;
        speaker_questions_by_speaker = content.speaker_questions_by_speaker;
        my_agenda_enabled = content.my_agenda_enabled;
        ask_for_event_code_on_launch = content.ask_for_event_code_on_launch;
        add_favorite_in_listings = content.add_favorite_in_listings;
        show_logged_filter_in_attendee = content.show_logged_filter_in_attendee;
        comment_wall_document_max_size_bytes = content.comment_wall_document_max_size_bytes;
    }

    public boolean hasNotesEnabled() {
        return notes_enabled;
    }

    /**
     * Null when the app has no form fields.
     */
    public AttendeeFormField[] getAttendeeFormFields() {
        // A new Gson parses the stored text on each call, so each caller gets its own array.
        return attendee_form_fields == null ? null : new Gson().fromJson(attendee_form_fields, AttendeeFormField[].class);
    }

    /**
     * Compares the configuration only; the local download state is ignored.
     */
    @Override
    public boolean equals(Object o) {
        // The same instance is equal at once. A null, or an object of another runtime class (a
        // subclass included), is never equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        App app = (App) o;
        // The primitive flags and the size are compared with ==, and the strings and multievent
        // with Objects.equals so that nulls on both sides match.
        return privateApp == app.privateApp
                && hasAppPassword == app.hasAppPassword
                && matchesEnabled == app.matchesEnabled
                && allowMessages == app.allowMessages
                && allowUserRegistration == app.allowUserRegistration
                && usersAttendToEventWhenRegistering == app.usersAttendToEventWhenRegistering
                && registrationNeedsEmailValidation == app.registrationNeedsEmailValidation
                && hasLinkedinIntegration == app.hasLinkedinIntegration
                && hasTermOfUse == app.hasTermOfUse
                && notes_enabled == app.notes_enabled
                && speaker_questions_by_speaker == app.speaker_questions_by_speaker
                && my_agenda_enabled == app.my_agenda_enabled
                && ask_for_event_code_on_launch == app.ask_for_event_code_on_launch
                && add_favorite_in_listings == app.add_favorite_in_listings
                && show_logged_filter_in_attendee == app.show_logged_filter_in_attendee
                && comment_wall_document_max_size_bytes == app.comment_wall_document_max_size_bytes
                && Objects.equals(id, app.id)
                && Objects.equals(name, app.name)
                && Objects.equals(title, app.title)
                && Objects.equals(description, app.description)
                && Objects.equals(icon, app.icon)
                && Objects.equals(splash, app.splash)
                && Objects.equals(timezone, app.timezone)
                && Objects.equals(default_locale, app.default_locale)
                && Objects.equals(type_login, app.type_login)
                && Objects.equals(term_of_use, app.term_of_use)
                && Objects.equals(attendee_form_fields, app.attendee_form_fields)
                && Objects.equals(multievent, app.multievent);
    }

    @Override
    public int hashCode() {
        // Hashes three of the fields that equals compares, so equal objects always get equal
        // hashes; configs that differ only in other fields share a hash.
        return Objects.hash(id, name, title);
    }
}
