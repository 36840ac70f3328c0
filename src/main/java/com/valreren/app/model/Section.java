/*
 * Describes one navigable app section, stored as an ORMLite row, and resolves what the section
 * needs at runtime. The type string selects a screen class through getActivityByType, and the icon
 * key selects a drawable from one of two static maps: one for the drawer and one for the
 * dashboard. The free-form JSON in data is parsed by Gson into a Map on first request and copied
 * into an inner holder chosen by the caller. Each holder is cached on the instance, so later edits
 * to data are not seen by getters already called. getUserCustomData joins the attendee's own
 * custom JSON with the property name held in UserCustomPropertyData.
 */
package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.activity.AccessControlActivity;
import com.valreren.app.activity.AecocQuestionsToSpeakersActivity;
import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AttendeeDocumentActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.ChallengeActivity;
import com.valreren.app.activity.CommentChannelActivity;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.DocumentListActivity;
import com.valreren.app.activity.ExhibitorsListActivity;
import com.valreren.app.activity.FavouriteListActivity;
import com.valreren.app.activity.GalleryActivity2;
import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.activity.GenericItemSingleActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LinkIndividualItemActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MapsListActivity;
import com.valreren.app.activity.MatchActivity;
import com.valreren.app.activity.MeetingsActivity;
import com.valreren.app.activity.MessagesThreadListActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.activity.PageListActivity;
import com.valreren.app.activity.QuestionsToSpeakersActivity;
import com.valreren.app.activity.QuizActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.SinglePageActivity;
import com.valreren.app.activity.SingleSurveyActivity;
import com.valreren.app.activity.SocialMediaListActivity;
import com.valreren.app.activity.SpeakersListActivity;
import com.valreren.app.activity.SponsorsListActivity;
import com.valreren.app.activity.SurveyListActivity;
import com.valreren.app.activity.UserCustomPropertyActivity;
import com.valreren.app.activity.VideoListActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.activity.commentwall.GalleryCommentsActivity;
import com.valreren.app.activity.debug.DevSettingsActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.base.BaseDocument;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;

@DatabaseTable
public class Section extends BaseDocument implements Serializable {


    /**
     * Group names returned by getSectionGroup, which yields SECTION_GROUP_DEFAULT whenever
     * sectionGroup is null.
     */
    public static final String SECTION_GROUP_GLOBAL = "global";
    public static final String SECTION_GROUP_DEFAULT = "default";
    /**
     * TYPE_ values are matched exactly against the type field and serve as keys of
     * activitiesByType. Spelling, case and the space in "social media" must match the stored
     * strings, or the lookup returns null.
     */
    public static final String TYPE_AGENDA = "agenda";
    public static final String TYPE_SPEAKERS = "speakers";
    public static final String TYPE_SPONSOR = "sponsors";
    public static final String TYPE_EXHIBITOR = "exhibitor";
    public static final String TYPE_SOCIAL_MEDIA = "social media";
    public static final String TYPE_MAPS = "maps";
    public static final String TYPE_INFO = "info";
    public static final String TYPE_NOTIFICATION = "notifications";
    public static final String TYPE_DOCUMENTATION = "documentation";
    public static final String TYPE_VIDEO = "videos";
    public static final String TYPE_ATTENDEES = "attendees";
    public static final String TYPE_SURVEYS = "surveys";
    public static final String TYPE_FAVOURITES = "my_favourites";
    public static final String TYPE_GENERIC_SECTION = "generic_section";
    public static final String TYPE_GENERIC_SECTION_SINGLE = "generic_section_single";
    public static final String TYPE_QUESTIONS_TO_SPEAKERS = "questions_to_speakers";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_COMMENTS_WALL = "comments_wall";
    public static final String TYPE_COMMENTS_WALL_GALLERY = "comments_wall_gallery";
    public static final String TYPE_MESSAGES = "messages";
    public static final String TYPE_VOTING_TRACK = "voting_track";
    public static final String TYPE_MY_ACCOUNT = "my_account";
    public static final String TYPE_HOME = "home";
    public static final String TYPE_MY_EVENTS = "my_events";
    public static final String TYPE_ALL_EVENTS = "all_events";
    public static final String TYPE_GLOBAL_NOTIFICATION = "global_notifications";
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_SURVEY_SINGLE = "survey_single";
    public static final String TYPE_DEV_SETTINGS = "dev_settings";
    public static final String TYPE_COMMUNICATION = "communication";
    public static final String TYPE_USER_CUSTOM_PROPERTY = "user_custom_property";
    public static final String TYPE_LINK_INDIVIDUAL_ITEM = "link_individual_item";
    public static final String TYPE_GALLERY = "gallery";
    public static final String TYPE_CHALLENGE = "challenge";
    public static final String TYPE_QUIZ = "quiz";
    public static final String TYPE_MATCH = "match";
    public static final String TYPE_ATTENDEE_DOCUMENT = "attendee_document";
    public static final String TYPE_MEETINGS = "meetings";

    /**
     * Has no entry in activitiesByType, so getActivityByType("unload_app") returns null.
     */
    public static final String TYPE_UNLOAD_APP = "unload_app";

    public static final String TYPE_ACCESS_CONTROL = "access_control";

    /**
     * ICON_TYPE_ values are keys of both iconDrawerResources and iconResources. ICON_TYPE_CUSTOM
     * is put in neither map, so a lookup with it yields null from both.
     */
    public static final String ICON_TYPE_AGENDA = "icon_type_agenda";
    public static final String ICON_TYPE_ALL_EVENTS = "icon_type_all_events";
    public static final String ICON_TYPE_DOWNLOAD = "icon_type_download";
    public static final String ICON_TYPE_ATTENDEE = "icon_type_attendee";
    public static final String ICON_TYPE_BOAT = "icon_type_boat";
    public static final String ICON_TYPE_BUILDING = "icon_type_building";
    public static final String ICON_TYPE_COMMENTS_WALL = "icon_type_comments";
    public static final String ICON_TYPE_DOCUMENTS = "icon_type_documents";
    public static final String ICON_TYPE_FAVOURITES = "icon_type_favourites";
    public static final String ICON_TYPE_HOME = "icon_type_home";
    public static final String ICON_TYPE_HOTEL = "icon_type_hotel";
    public static final String ICON_TYPE_INFO = "icon_type_info";
    public static final String ICON_TYPE_PAGE = "icon_type_page";
    public static final String ICON_TYPE_URL = "icon_type_url";
    public static final String ICON_TYPE_INSTANT_VOTING = "icon_type_instant_voting";
    public static final String ICON_TYPE_MAP = "icon_type_map";
    public static final String ICON_TYPE_MESSAGES = "icon_type_messages";
    public static final String ICON_TYPE_MY_ACCOUNT = "icon_type_my_account";
    public static final String ICON_TYPE_MY_EVENTS = "icon_type_my_events";
    public static final String ICON_TYPE_NETWORKING = "icon_type_networking";
    public static final String ICON_TYPE_NOTIFICATIONS = "icon_type_notifications";
    public static final String ICON_TYPE_GLOBAL_NOTIFICATION = "icon_type_global_notifications";
    public static final String ICON_TYPE_PLACE_INTEREST = "icon_type_place_interest";
    public static final String ICON_TYPE_PLANE = "icon_type_plane";
    public static final String ICON_TYPE_PRESENTATION = "icon_type_presentation";
    public static final String ICON_TYPE_QR = "icon_type_qr";
    public static final String ICON_TYPE_REGISTER = "icon_type_register";
    public static final String ICON_TYPE_RESTAURANT = "icon_type_restaurant";
    public static final String ICON_TYPE_SEARCH = "icon_type_search";
    public static final String ICON_TYPE_SOCIAL_MEDIA = "icon_type_social_media";
    public static final String ICON_TYPE_SPEAKERS = "icon_type_speakers";
    public static final String ICON_TYPE_SPONSOR = "icon_type_sponsor";
    public static final String ICON_TYPE_SURVEY = "icon_type_survey";
    public static final String ICON_TYPE_CUSTOM = "icon_type_custom";
    public static final String ICON_TYPE_VIDEO = "icon_type_video";
    public static final String ICON_TYPE_VOTING = "icon_type_voting";
    public static final String ICON_TYPE_WEATHER = "icon_type_weather";
    public static final String ICON_TYPE_EXHIBITOR = "icon_type_exhibitors";
    public static final String ICON_TYPE_LOGIN = "icon_type_login";
    public static final String ICON_TYPE_QUESTIONS_TO_SPEAKERS = "icon_type_questions_to_speakers";
    public static final String ICON_TYPE_GALLERY = "icon_type_gallery";
    public static final String ICON_TYPE_CHALLENGE = "icon_type_challenge";
    public static final String ICON_TYPE_QUIZ = "icon_type_quiz";
    public static final String ICON_TYPE_MATCH = "icon_type_match";
    public static final String ICON_TYPE_ACCESS_CONTROL = "icon_type_access_control";
    public static final String ICON_TYPE_MEETINGS = "icon_type_meetings";


    /**
     * Mapped in both icon maps like the other keys, to the dev_settings drawables.
     */
    public static final String ICON_TYPE_DEV_SETTINGS = "icon_type_dev_settings";




    /**
     * Icons for the navigation drawer, keyed by the ICON_TYPE_ values. A key with no entry makes
     * get return null.
     */
    public static final HashMap<String, Integer> iconDrawerResources = new HashMap<>();

    static {
        // The map is filled once, when the class loads. Adding a new ICON_TYPE_ constant needs a
        // put here and in iconResources, or that key resolves to null.
        iconDrawerResources.put(ICON_TYPE_AGENDA, R.drawable.ic_menu_item_drawer_agenda);
        // Shares the all_events drawer drawable with ICON_TYPE_ALL_EVENTS below, so the two keys
        // look the same in the drawer.
        iconDrawerResources.put(ICON_TYPE_DOWNLOAD, R.drawable.ic_menu_item_drawer_all_events);
        iconDrawerResources.put(ICON_TYPE_ATTENDEE, R.drawable.ic_menu_item_drawer_attendee);
        iconDrawerResources.put(ICON_TYPE_BOAT, R.drawable.ic_menu_item_drawer_boat);
        iconDrawerResources.put(ICON_TYPE_BUILDING, R.drawable.ic_menu_item_drawer_building);
        iconDrawerResources.put(ICON_TYPE_COMMENTS_WALL, R.drawable.ic_menu_item_drawer_comments);
        iconDrawerResources.put(ICON_TYPE_DEV_SETTINGS, R.drawable.ic_menu_item_drawer_dev_settings);
        iconDrawerResources.put(ICON_TYPE_DOCUMENTS, R.drawable.ic_menu_item_drawer_documents);
        iconDrawerResources.put(ICON_TYPE_EXHIBITOR, R.drawable.ic_menu_item_drawer_exhibitor);
        iconDrawerResources.put(ICON_TYPE_FAVOURITES, R.drawable.ic_menu_item_drawer_favourites);
        iconDrawerResources.put(ICON_TYPE_HOME, R.drawable.ic_menu_item_drawer_home);
        iconDrawerResources.put(ICON_TYPE_HOTEL, R.drawable.ic_menu_item_drawer_hotel);
        iconDrawerResources.put(ICON_TYPE_INFO, R.drawable.ic_menu_item_drawer_info);
        iconDrawerResources.put(ICON_TYPE_PAGE, R.drawable.ic_menu_item_drawer_page);
        iconDrawerResources.put(ICON_TYPE_URL, R.drawable.ic_menu_item_drawer_url);
        iconDrawerResources.put(ICON_TYPE_INSTANT_VOTING, R.drawable.ic_menu_item_drawer_instant_voting);
        iconDrawerResources.put(ICON_TYPE_MAP, R.drawable.ic_menu_item_drawer_map);
        iconDrawerResources.put(ICON_TYPE_MESSAGES, R.drawable.ic_menu_item_drawer_messages);
        iconDrawerResources.put(ICON_TYPE_MY_ACCOUNT, R.drawable.ic_menu_item_drawer_my_account);
        iconDrawerResources.put(ICON_TYPE_MY_EVENTS, R.drawable.ic_menu_item_drawer_my_events);
        iconDrawerResources.put(ICON_TYPE_NETWORKING, R.drawable.ic_menu_item_drawer_networking);
        iconDrawerResources.put(ICON_TYPE_NOTIFICATIONS, R.drawable.ic_menu_item_drawer_notifications);
        // Global notifications reuse the plain notifications drawable rather than having their
        // own.
        iconDrawerResources.put(ICON_TYPE_GLOBAL_NOTIFICATION, R.drawable.ic_menu_item_drawer_notifications);
        iconDrawerResources.put(ICON_TYPE_PLACE_INTEREST, R.drawable.ic_menu_item_drawer_place_interest);
        iconDrawerResources.put(ICON_TYPE_PLANE, R.drawable.ic_menu_item_drawer_plane);
        iconDrawerResources.put(ICON_TYPE_PRESENTATION, R.drawable.ic_menu_item_drawer_presentation);
        iconDrawerResources.put(ICON_TYPE_QR, R.drawable.ic_menu_item_drawer_qr);
        iconDrawerResources.put(ICON_TYPE_REGISTER, R.drawable.ic_menu_item_drawer_register);
        iconDrawerResources.put(ICON_TYPE_RESTAURANT, R.drawable.ic_menu_item_drawer_restaurant);
        iconDrawerResources.put(ICON_TYPE_SEARCH, R.drawable.ic_menu_item_drawer_search);
        iconDrawerResources.put(ICON_TYPE_SOCIAL_MEDIA, R.drawable.ic_menu_item_drawer_social_media);
        iconDrawerResources.put(ICON_TYPE_SPEAKERS, R.drawable.ic_menu_item_drawer_speaker);
        iconDrawerResources.put(ICON_TYPE_SPONSOR, R.drawable.ic_menu_item_drawer_sponsor);
        iconDrawerResources.put(ICON_TYPE_SURVEY, R.drawable.ic_menu_item_drawer_survey);
        iconDrawerResources.put(ICON_TYPE_VIDEO, R.drawable.ic_menu_item_drawer_video);
        iconDrawerResources.put(ICON_TYPE_VOTING, R.drawable.ic_menu_item_drawer_voting);
        iconDrawerResources.put(ICON_TYPE_WEATHER, R.drawable.ic_menu_item_drawer_weather);
        iconDrawerResources.put(ICON_TYPE_ALL_EVENTS, R.drawable.ic_menu_item_drawer_all_events);

        // Login reuses the my_account drawable, so the login and account entries show the same
        // icon.
        iconDrawerResources.put(ICON_TYPE_LOGIN, R.drawable.ic_menu_item_drawer_my_account);
        iconDrawerResources.put(ICON_TYPE_QUESTIONS_TO_SPEAKERS, R.drawable.ic_menu_item_drawer_questions_to_speakers);
        iconDrawerResources.put(ICON_TYPE_GALLERY, R.drawable.ic_menu_item_drawer_gallery);
        iconDrawerResources.put(ICON_TYPE_CHALLENGE, R.drawable.ic_menu_item_drawer_challenge);
        iconDrawerResources.put(ICON_TYPE_QUIZ, R.drawable.ic_menu_item_drawer_quiz);
        iconDrawerResources.put(ICON_TYPE_MATCH, R.drawable.ic_menu_item_drawer_match);
        // Access control reuses the qr drawable, the same as ICON_TYPE_QR.
        iconDrawerResources.put(ICON_TYPE_ACCESS_CONTROL, R.drawable.ic_menu_item_drawer_qr);
        iconDrawerResources.put(ICON_TYPE_MEETINGS, R.drawable.ic_menu_item_drawer_meetings);


    }

    /**
     * Dashboard counterpart of iconDrawerResources. It has the same keys and the same sharing:
     * download with all_events, global notifications with notifications, login with my_account,
     * and access control with qr. A key with no entry, such as ICON_TYPE_CUSTOM, makes get return
     * null.
     */
    public static final HashMap<String, Integer> iconResources = new HashMap<>();

    static {


        iconResources.put(ICON_TYPE_AGENDA, R.drawable.ic_menu_item_dashboard_agenda);
        iconResources.put(ICON_TYPE_ALL_EVENTS, R.drawable.ic_menu_item_dashboard_all_events);
        iconResources.put(ICON_TYPE_DOWNLOAD, R.drawable.ic_menu_item_dashboard_all_events);
        iconResources.put(ICON_TYPE_ATTENDEE, R.drawable.ic_menu_item_dashboard_attendee);
        iconResources.put(ICON_TYPE_BOAT, R.drawable.ic_menu_item_dashboard_boat);
        iconResources.put(ICON_TYPE_BUILDING, R.drawable.ic_menu_item_dashboard_building);
        iconResources.put(ICON_TYPE_COMMENTS_WALL, R.drawable.ic_menu_item_dashboard_comments);
        iconResources.put(ICON_TYPE_DEV_SETTINGS, R.drawable.ic_menu_item_dashboard_dev_settings);
        iconResources.put(ICON_TYPE_DOCUMENTS, R.drawable.ic_menu_item_dashboard_documents);
        iconResources.put(ICON_TYPE_EXHIBITOR, R.drawable.ic_menu_item_dashboard_exhibitor);
        iconResources.put(ICON_TYPE_FAVOURITES, R.drawable.ic_menu_item_dashboard_favourites);
        iconResources.put(ICON_TYPE_HOME, R.drawable.ic_menu_item_dashboard_home);
        iconResources.put(ICON_TYPE_HOTEL, R.drawable.ic_menu_item_dashboard_hotel);
        iconResources.put(ICON_TYPE_INFO, R.drawable.ic_menu_item_dashboard_info);
        iconResources.put(ICON_TYPE_PAGE, R.drawable.ic_menu_item_dashboard_page);
        iconResources.put(ICON_TYPE_URL, R.drawable.ic_menu_item_dashboard_url);
        iconResources.put(ICON_TYPE_INSTANT_VOTING, R.drawable.ic_menu_item_dashboard_instant_voting);
        iconResources.put(ICON_TYPE_MAP, R.drawable.ic_menu_item_dashboard_map);
        iconResources.put(ICON_TYPE_MESSAGES, R.drawable.ic_menu_item_dashboard_messages);
        iconResources.put(ICON_TYPE_MY_ACCOUNT, R.drawable.ic_menu_item_dashboard_my_account);
        iconResources.put(ICON_TYPE_MY_EVENTS, R.drawable.ic_menu_item_dashboard_my_events);
        iconResources.put(ICON_TYPE_NETWORKING, R.drawable.ic_menu_item_dashboard_networking);
        iconResources.put(ICON_TYPE_NOTIFICATIONS, R.drawable.ic_menu_item_dashboard_notifications);
        iconResources.put(ICON_TYPE_GLOBAL_NOTIFICATION, R.drawable.ic_menu_item_dashboard_notifications);
        iconResources.put(ICON_TYPE_PLACE_INTEREST, R.drawable.ic_menu_item_dashboard_place_interest);
        iconResources.put(ICON_TYPE_PLANE, R.drawable.ic_menu_item_dashboard_plane);
        iconResources.put(ICON_TYPE_PRESENTATION, R.drawable.ic_menu_item_dashboard_presentation);
        iconResources.put(ICON_TYPE_QR, R.drawable.ic_menu_item_dashboard_qr);
        iconResources.put(ICON_TYPE_REGISTER, R.drawable.ic_menu_item_dashboard_register);
        iconResources.put(ICON_TYPE_RESTAURANT, R.drawable.ic_menu_item_dashboard_restaurant);
        iconResources.put(ICON_TYPE_SEARCH, R.drawable.ic_menu_item_dashboard_search);
        iconResources.put(ICON_TYPE_SOCIAL_MEDIA, R.drawable.ic_menu_item_dashboard_social_media);
        iconResources.put(ICON_TYPE_SPEAKERS, R.drawable.ic_menu_item_dashboard_speaker);
        iconResources.put(ICON_TYPE_SPONSOR, R.drawable.ic_menu_item_dashboard_sponsor);
        iconResources.put(ICON_TYPE_SURVEY, R.drawable.ic_menu_item_dashboard_survey);
        iconResources.put(ICON_TYPE_VIDEO, R.drawable.ic_menu_item_dashboard_video);
        iconResources.put(ICON_TYPE_VOTING, R.drawable.ic_menu_item_dashboard_voting);
        iconResources.put(ICON_TYPE_WEATHER, R.drawable.ic_menu_item_dashboard_weather);

        iconResources.put(ICON_TYPE_LOGIN, R.drawable.ic_menu_item_dashboard_my_account);
        iconResources.put(ICON_TYPE_QUESTIONS_TO_SPEAKERS, R.drawable.ic_menu_item_dashboard_questions_to_speakers);
        iconResources.put(ICON_TYPE_GALLERY, R.drawable.ic_menu_item_dashboard_gallery);
        iconResources.put(ICON_TYPE_CHALLENGE, R.drawable.ic_menu_item_dashboard_challenge);
        iconResources.put(ICON_TYPE_QUIZ, R.drawable.ic_menu_item_dashboard_quiz);
        iconResources.put(ICON_TYPE_MATCH, R.drawable.ic_menu_item_dashboard_match);
        iconResources.put(ICON_TYPE_ACCESS_CONTROL, R.drawable.ic_menu_item_dashboard_qr);
        iconResources.put(ICON_TYPE_MEETINGS, R.drawable.ic_menu_item_dashboard_meetings);

    }



    /**
     * Built lazily on the first call to getActivityByType and shared by all instances afterwards.
     * It stays null until that first call.
     */
    static HashMap<String, Class<?>> activitiesByType = null;
    /**
     * Stored in the column "_id" rather than "id".
     */
    @DatabaseField(columnName = "_id")
    public String id;
    @DatabaseField
    public String type;
    /**
     * Boxed Integer, so a row without a position loads as null.
     */
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String name;
    @DatabaseField
    public String icon;
    @DatabaseField
    public String empty_label;
    /**
     * Returned by the getTags override below.
     */
    @DatabaseField
    public String tags;
    /**
     * The Boolean columns are boxed and may be null. hasColored treats a null icon_colored as
     * false; the other flags are read as stored.
     */
    @DatabaseField
    public Boolean showDetail;
    @DatabaseField
    public Boolean groupInCategories;
    @DatabaseField
    public Boolean icon_colored;
    @DatabaseField
    public Boolean isPublic;
    /**
     * Checked by hasIconUrl, which accepts it only when it holds some non-whitespace text.
     */
    @DatabaseField
    public String iconUrl;
    /**
     * Raw JSON for the type-specific settings, read by each getXData method below. Its keys depend
     * on the section type.
     */
    @DatabaseField
    public String data;
    @DatabaseField
    public String appEventId;
    public String sectionGroup;

    /**
     * Lazy caches of parsed data. None is a database column, and each is an inner class instance
     * that keeps a reference to this Section.
     */
    PageData pageData;
    SurveyData surveyData;
    UserCustomPropertyData userCustomPropertyData;
    LinkItemData linkItemData;
    GenericItemData genericItemData;
    VotingTrackData votingTrackData;
    ChallengeData challengeData;

    /**
     * Returns the screen class for a type string. The first call fills the shared map. After that,
     * every call re-checks the app flag below and may replace one entry. Example: "agenda" returns
     * AgendaListActivity, "info" returns PageListActivity while "page" returns SinglePageActivity,
     * and "unload_app" returns null. Callers must handle a null result.
     */
    public static Class<?> getActivityByType(String type) {
        if (activitiesByType == null) {
            activitiesByType = new HashMap<>();
            activitiesByType.put(Section.TYPE_AGENDA, AgendaListActivity.class);
            activitiesByType.put(Section.TYPE_SPEAKERS, SpeakersListActivity.class);
            activitiesByType.put(Section.TYPE_SPONSOR, SponsorsListActivity.class);
            activitiesByType.put(Section.TYPE_EXHIBITOR, ExhibitorsListActivity.class);
            activitiesByType.put(Section.TYPE_SOCIAL_MEDIA, SocialMediaListActivity.class);
            activitiesByType.put(Section.TYPE_MAPS, MapsListActivity.class);
            activitiesByType.put(Section.TYPE_INFO, PageListActivity.class);
            activitiesByType.put(Section.TYPE_NOTIFICATION, NotificationListActivity.class);
            activitiesByType.put(Section.TYPE_DOCUMENTATION, DocumentListActivity.class);
            activitiesByType.put(Section.TYPE_VIDEO, VideoListActivity.class);
            activitiesByType.put(Section.TYPE_ATTENDEES, AttendeeListActivity.class);
            activitiesByType.put(Section.TYPE_SURVEYS, SurveyListActivity.class);
            activitiesByType.put(Section.TYPE_FAVOURITES, FavouriteListActivity.class);
            activitiesByType.put(Section.TYPE_GENERIC_SECTION, GenericItemListActivity.class);
            activitiesByType.put(Section.TYPE_GENERIC_SECTION_SINGLE, GenericItemSingleActivity.class);
            activitiesByType.put(Section.TYPE_LOGIN, LoginActivity.class);
            activitiesByType.put(Section.TYPE_REGISTER, RegisterActivity.class);

            // Comment walls open the comment channel screen; the gallery variant is mapped
            // separately below.
            activitiesByType.put(Section.TYPE_COMMENTS_WALL, CommentChannelActivity.class);
            activitiesByType.put(Section.TYPE_MESSAGES, MessagesThreadListActivity.class);
            activitiesByType.put(Section.TYPE_VOTING_TRACK, VotingTrackActivity.class);
            activitiesByType.put(Section.TYPE_MY_ACCOUNT, MyAccountActivity.class);


            activitiesByType.put(Section.TYPE_HOME, HomeActivity.class);
            activitiesByType.put(Section.TYPE_MY_EVENTS, MyEventsActivity.class);
            activitiesByType.put(Section.TYPE_ALL_EVENTS, AllEventsActivity.class);

            activitiesByType.put(Section.TYPE_GLOBAL_NOTIFICATION, GlobalNotificationListActivity.class);
            // "page" opens a single page whose id comes from getPageData, unlike "info", which
            // lists pages.
            activitiesByType.put(Section.TYPE_PAGE, SinglePageActivity.class);
            activitiesByType.put(Section.TYPE_SURVEY_SINGLE, SingleSurveyActivity.class);

            activitiesByType.put(Section.TYPE_DEV_SETTINGS, DevSettingsActivity.class);

            activitiesByType.put(Section.TYPE_COMMUNICATION, CommunicationActivity.class);
            activitiesByType.put(Section.TYPE_USER_CUSTOM_PROPERTY, UserCustomPropertyActivity.class);
            activitiesByType.put(Section.TYPE_QUESTIONS_TO_SPEAKERS, QuestionsToSpeakersActivity.class);

            activitiesByType.put(Section.TYPE_LINK_INDIVIDUAL_ITEM, LinkIndividualItemActivity.class);
            // The gallery type opens GalleryActivity2; comments_wall_gallery opens
            // GalleryCommentsActivity.
            activitiesByType.put(Section.TYPE_GALLERY, GalleryActivity2.class);
            activitiesByType.put(Section.TYPE_COMMENTS_WALL_GALLERY, GalleryCommentsActivity.class);
            activitiesByType.put(Section.TYPE_CHALLENGE, ChallengeActivity.class);
            activitiesByType.put(Section.TYPE_QUIZ, QuizActivity.class);
            activitiesByType.put(Section.TYPE_MATCH, MatchActivity.class);
            activitiesByType.put(Section.TYPE_ATTENDEE_DOCUMENT, AttendeeDocumentActivity.class);

            activitiesByType.put(Section.TYPE_ACCESS_CONTROL, AccessControlActivity.class);

            activitiesByType.put(Section.TYPE_MEETINGS, MeetingsActivity.class);

        }

        // Apps asking questions per speaker use a dedicated questions screen
        if (ValrerenContext.getInstance().getApp().speaker_questions_by_speaker) {
            // This overwrites the entry in the shared map, and the map is never rebuilt. Once the
            // flag has been true on any call, later calls keep returning
            // AecocQuestionsToSpeakersActivity for this type even if the flag changes.
            activitiesByType.put(Section.TYPE_QUESTIONS_TO_SPEAKERS, AecocQuestionsToSpeakersActivity.class);
        }


        // A type with no key returns null. A null type also returns null, because no null key is
        // ever put.
        return activitiesByType.get(type);
    }

    /**
     * Same lookup, using this section's own type field.
     */
    public Class<?> getActivityByType() {
        return getActivityByType(this.type);
    }

    /**
     * Exposes the tags column to BaseDocument through its protected hook.
     */
    @Override
    protected String getTags() {
        return this.tags;
    }

    /**
     * Returns true only for a non-null value with visible characters. For example, "  " trims to
     * length 0 and gives false.
     */
    public boolean hasIconUrl() {
        return this.iconUrl != null && this.iconUrl.trim().length() > 0;
    }

    /**
     * Unboxes safely: null gives false, and only Boolean.TRUE gives true.
     */
    public boolean hasColored() {
        return this.icon_colored != null && this.icon_colored;
    }

    /**
     * Parses data only while pageData is null, then returns the same object on later calls. The
     * holder is assigned before parsing, so if parsing throws, later calls return a holder whose
     * id is null. Gson returns null for null data, and passing that null map to
     * parseFromLinkedTreeMap throws.
     */
    public PageData getPageData() {
        if (pageData == null) {
            this.pageData = new PageData();
            java.util.Map linkedTreeMap = (new Gson()).fromJson(this.data, java.util.Map.class);
            this.pageData.parseFromLinkedTreeMap(linkedTreeMap);

        }
        return this.pageData;

    }

    /**
     * Same lazy pattern as getPageData, reading the "survey" key. The first result is kept even if
     * data changes later.
     */
    public SurveyData getSurveyData() {
        if (surveyData == null) {
            this.surveyData = new SurveyData();
            java.util.Map linkedTreeMap = (new Gson()).fromJson(this.data, java.util.Map.class);
            this.surveyData.parseFromLinkedTreeMap(linkedTreeMap);

        }
        return this.surveyData;

    }

    /**
     * Same lazy pattern. Both getUserCustomData and callers reading objectProperty or
     * sectionSubtype rely on it.
     */
    public UserCustomPropertyData getUserCustomPropertyData() {
        if (userCustomPropertyData == null) {
            this.userCustomPropertyData = new UserCustomPropertyData();
            java.util.Map linkedTreeMap = (new Gson()).fromJson(this.data, java.util.Map.class);
            this.userCustomPropertyData.parseFromLinkedTreeMap(linkedTreeMap);

        }
        return this.userCustomPropertyData;

    }

    /**
     * Same lazy pattern, filling GenericItemData.id from the "generic_item" key.
     */
    public GenericItemData getGenericItemData() {
        if (this.genericItemData == null) {
            this.genericItemData = new GenericItemData();
            java.util.Map linkedTreeMap = (new Gson()).fromJson(this.data, java.util.Map.class);
            this.genericItemData.parseFromLinkedTreeMap(linkedTreeMap);

        }
        return this.genericItemData;

    }

    /**
     * Same lazy pattern, filling ChallengeData.url from the top-level "url" key.
     */
    public ChallengeData getChallengeData() {
        if (this.challengeData == null) {
            this.challengeData = new ChallengeData();
            java.util.Map linkedTreeMap = (new Gson()).fromJson(this.data, java.util.Map.class);
            this.challengeData.parseFromLinkedTreeMap(linkedTreeMap);

        }
        return this.challengeData;

    }

    /**
     * Same lazy pattern, filling LinkItemData from "section_subtype" and "object_id".
     */
    public LinkItemData getLinkItemData() {
        if (this.linkItemData == null) {
            this.linkItemData = new LinkItemData();
            java.util.Map linkedTreeMap = (new Gson()).fromJson(this.data, java.util.Map.class);
            this.linkItemData.parseFromLinkedTreeMap(linkedTreeMap);

        }
        return this.linkItemData;

    }

    /**
     * Same lazy pattern, but parsing requires a nested "voting_track" object. Without it, the
     * parse throws on its first lookup.
     */
    public VotingTrackData getVotingTrackData() {
        if (this.votingTrackData == null) {
            this.votingTrackData = new VotingTrackData();
            java.util.Map linkedTreeMap = (new Gson()).fromJson(this.data, java.util.Map.class);
            this.votingTrackData.parseFromLinkedTreeMap(linkedTreeMap);

        }
        return this.votingTrackData;

    }

    /**
     * Only null falls back to "default"; an empty string is returned unchanged.
     */
    public String getSectionGroup() {
        return sectionGroup == null ? SECTION_GROUP_DEFAULT : sectionGroup;
    }

    /**
     * Looks up one value in the attendee's custom JSON, with the key named by objectProperty.
     * Example: customData {"badge":"A12"} and objectProperty "badge" return "A12". A missing key,
     * null customData or a null objectProperty gives null. A non-string value makes the cast
     * throw.
     */
    public String getUserCustomData(User user) {
        java.util.Map userCustomDataLinkedTreeMap = (new Gson()).fromJson(user.getAttendee().customData, java.util.Map.class);
        UserCustomPropertyData userCustomPropertyData = this.getUserCustomPropertyData();

        if (userCustomDataLinkedTreeMap != null && userCustomPropertyData != null
                && userCustomPropertyData.objectProperty != null)
            return (String) userCustomDataLinkedTreeMap.get(getUserCustomPropertyData().objectProperty);
        return null;

    }

    /**
     * Holds the page id for sections of type "page". Gson maps a JSON string to String, so the
     * cast works; a number in "page" would arrive as a Double and the cast would throw.
     */
    public class PageData {
        protected String id;

        public void parseFromLinkedTreeMap(java.util.Map linkedTreeMap) {
            this.id = (String) linkedTreeMap.get("page");
        }


        public String getPageId() {
            return this.id;
        }


    }

    /**
     * Holds the survey id from the "survey" key, with the same cast rule as PageData. A missing
     * key leaves id null.
     */
    public class SurveyData {
        protected String id;

        public void parseFromLinkedTreeMap(java.util.Map linkedTreeMap) {
            this.id = (String) linkedTreeMap.get("survey");
        }


        public String getSurveyId() {
            return this.id;
        }


    }

    /**
     * Holds which attendee custom-data key to read ("object_property") and the section's subtype
     * ("section_subtype"). Either is null when its key is absent.
     */
    public class UserCustomPropertyData {
        public static final String SUBTYPE_QR = "qr";
        public static final String SUBTYPE_LINK = "link";
        public String sectionSubtype;
        public String objectProperty;

        public void parseFromLinkedTreeMap(java.util.Map linkedTreeMap) {
            this.objectProperty = (String) linkedTreeMap.get("object_property");
            this.sectionSubtype = (String) linkedTreeMap.get("section_subtype");
        }


    }

    /**
     * Holds the id found under "generic_item". It stays null when the key is absent.
     */
    public class GenericItemData {
        public String id;

        public void parseFromLinkedTreeMap(java.util.Map linkedTreeMap) {
            this.id = (String) linkedTreeMap.get("generic_item");
        }


    }

    /**
     * Holds the URL under the top-level "url" key. Unlike VotingTrackData, it is not nested.
     */
    public class ChallengeData {
        public String url;

        public void parseFromLinkedTreeMap(java.util.Map linkedTreeMap) {
            this.url = (String) linkedTreeMap.get("url");
        }


    }

    /**
     * Reads url, id and name from a nested object. Example: data
     * {"voting_track":{"id":"v1","name":"Main"}} gives id "v1", name "Main" and url null.
     */
    public class VotingTrackData {
        public String url;
        public String id;
        public String name;

        public void parseFromLinkedTreeMap(java.util.Map linkedTreeMap) {
            // Each line fetches "voting_track" again. A missing or non-object value throws here,
            // before any field is set.
            this.url = (String) ((java.util.Map) linkedTreeMap.get("voting_track")).get("url");
            this.id = (String) ((java.util.Map) linkedTreeMap.get("voting_track")).get("id");
            this.name = (String) ((java.util.Map) linkedTreeMap.get("voting_track")).get("name");
        }


    }

    /**
     * Shares the "section_subtype" key with UserCustomPropertyData but reads the target id from
     * "object_id".
     */
    public class LinkItemData {
        public String subtype;
        public String id;

        public void parseFromLinkedTreeMap(java.util.Map linkedTreeMap) {
            this.subtype = (String) linkedTreeMap.get("section_subtype");
            this.id = (String) linkedTreeMap.get("object_id");
        }


    }
}
