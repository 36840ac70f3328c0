/*
 * Holds one event attendee as an ORMLite row and fills it from three sources: a Gson-parsed list
 * entry, an Android Cursor, or a Gson LinkedTreeMap. Nested values such as photo, tags, social
 * networks, match ids and custom data are kept as JSON text and decoded on demand by the getters
 * into a Photo, SocialNet lists, id lists or the external service object. The social network list
 * is built once and then cached, while the photo, tag and external service views are rebuilt on
 * every call. Fields without @DatabaseField, such as ratings, events to assist and the meeting
 * urls, are not stored by ORMLite and live only in memory after a map parse.
 */
package com.valreren.app.model;

import android.database.Cursor;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Rating;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.parser.gson.AttendeeListParser;
import com.valreren.app.utils.algorithm.AeSimpleSHA1;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Attendee extends BaseDocument implements IdInterface, Serializable {

    public static final String KEY_HAS_LOGGED = "hasLogged";
    public static final String KEY_NAME = "name";
    public static final String KEY_TITLE = "title";
    public static final String KEY_UPDATED_AT = "updatedAt";
    @DatabaseField
    public Boolean hasLogged;
    /**
     * Only parseFromLinkedTreeMap sets this, and it is not a stored column.
     */
    public Boolean isExternal;
    @DatabaseField
    public String bio;
    @DatabaseField
    public Boolean canContinueThreadInMessages;
    @DatabaseField
    public Boolean canInitPrivateMessages;
    @DatabaseField
    public Boolean canOtherUsersInitPrivateMessages;
    @DatabaseField
    public String company;
    @DatabaseField
    public String customData;
    public String documents;
    @DatabaseField
    public String email;
    /**
     * Starts false, but a map parse replaces it with whatever getBoolean returns for
     * force_to_change_password.
     */
    public Boolean force_to_change_password = false;
    /**
     * Keyed by each rating's object_id, so one rating is kept per object.
     */
    public HashMap<String, Rating> ratings = new HashMap<String, Rating>();
    @DatabaseField
    public String match_offer;
    @DatabaseField
    public String match_search;
    @DatabaseField
    public String name;
    public OtherServiceExternalObject otherServiceExternalObject;
    public String otherServices;
    ArrayList<String> eventsToAssist = new ArrayList<String>();
    /**
     * Lazy cache filled by getSocialNetsObject; null means it has not been built yet.
     */
    protected ArrayList<SocialNet> socialNetsArrayObject;
    @DatabaseField
    public String photo;
    @DatabaseField
    public String socialNets;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String title;
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @ForeignCollectionField
    private ForeignCollection<TagAttendee> tagAttendees;
    private String towerplane_attendee_ask_for_meeting_url, towerplane_attendee_info_for_meeting_url, towerplane_attendee_manage_meetings_url;
    @DatabaseField
    public String url;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updatedAt;
    /**
     * One Photo instance reused by getPhotoObject, which repopulates it from photo on each call.
     */
    protected Photo photoObject = new Photo();

    /**
     * Copies a Gson-parsed list entry. Nested values are re-serialized with Gson into the JSON
     * text fields, and Gson turns a null nested value into the literal text null rather than a
     * Java null.
     */
    public void fromAttendeeParsed(AttendeeListParser.Attendee attendee) {

        Gson gson = new Gson();

        this.id = attendee.id;
        this.name = attendee.name;

        this.photo = gson.toJson(attendee.photo);


        this.title = attendee.title;

        this.email = attendee.email;
        this.bio = attendee.bio;

        this.url = attendee.url;

        this.hasLogged = attendee.has_logged;

        // A company that is null or only whitespace is stored as null, so blank text never reaches
        // equals or the database; both other parse methods repeat this rule.
        if (attendee.company != null && attendee.company.trim().length() > 0) {
            this.company = attendee.company;
        } else {
            this.company = null;
        }

        this.customData = gson.toJson(attendee.custom_data);

        this.tags = gson.toJson(attendee.tags);

        this.match_search = gson.toJson(attendee.match_item_ids_search);
        this.match_offer = gson.toJson(attendee.match_item_ids_offer);

        this.socialNets = gson.toJson(attendee.social_nets);

        // Only the reference is assigned, so this object and the parsed entry share one list.
        this.eventsToAssist = attendee.events_to_assist;

        if (attendee.updated_at != null) {
            // updated_at is in seconds; multiplying by 1000L in long arithmetic gives
            // milliseconds, e.g. 1700000000 becomes 1700000000000. When updated_at is null,
            // updatedAt keeps its previous value.
            updatedAt = new Date(attendee.updated_at * 1000L);
        }

        canInitPrivateMessages = attendee.can_init_private_messages;

        canContinueThreadInMessages = attendee.can_continue_thread_in_messages;

        canOtherUsersInitPrivateMessages = attendee.can_other_users_init_private_messages;

    }

    /**
     * Returns the url of the first entry whose icon equals the given name, or null when none
     * matches. The search goes through getSocialNetsObject, so it covers the cached list,
     * including a prepended web entry.
     */
    private String findSocialNet(String socialNetName){
        String url = null;

        ArrayList<SocialNet> socialNets = getSocialNetsObject();

        for (SocialNet socialNet : socialNets){
            if (socialNet.icon.equals(socialNetName)){
                url = socialNet.url;
                break;
            }
        }

        return url;
    }

    private SocialNet getSocialNetEmail() {
        SocialNet socialNet = new SocialNet();
        socialNet.icon = "email";
        socialNet.url = this.email;
        return socialNet;
    }

    private SocialNet getSocialNetUrl() {
        SocialNet socialNet = new SocialNet();
        socialNet.icon = "web";
        socialNet.url = this.url;
        return socialNet;
    }

    /**
     * Compares seventeen fields one by one, and two nulls count as equal. updatedAt, ratings,
     * eventsToAssist and the other in-memory fields are ignored. hashCode mixes exactly the same
     * seventeen fields, so equal objects get equal hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attendee attendee = (Attendee) o;

        if (bio != null ? !bio.equals(attendee.bio) : attendee.bio != null) return false;
        if (email != null ? !email.equals(attendee.email) : attendee.email != null) return false;
        if (id != null ? !id.equals(attendee.id) : attendee.id != null) return false;
        if (name != null ? !name.equals(attendee.name) : attendee.name != null) return false;
        if (photo != null ? !photo.equals(attendee.photo) : attendee.photo != null) return false;
        if (socialNets != null ? !socialNets.equals(attendee.socialNets) : attendee.socialNets != null)
            return false;
        if (tags != null ? !tags.equals(attendee.tags) : attendee.tags != null) return false;
        if (title != null ? !title.equals(attendee.title) : attendee.title != null) return false;
        if (url != null ? !url.equals(attendee.url) : attendee.url != null) return false;
        if (company != null ? !company.equals(attendee.company) : attendee.company != null)
            return false;
        if (customData != null ? !customData.equals(attendee.customData) : attendee.customData != null)
            return false;
        if (hasLogged != null ? !hasLogged.equals(attendee.hasLogged) : attendee.hasLogged != null)
            return false;
        if (match_offer != null ? !match_offer.equals(attendee.match_offer) : attendee.match_offer != null)
            return false;
        if (match_search != null ? !match_search.equals(attendee.match_search) : attendee.match_search != null)
            return false;
        if (canInitPrivateMessages != null ? !canInitPrivateMessages.equals(attendee.canInitPrivateMessages) : attendee.canInitPrivateMessages != null)
            return false;
        if (canContinueThreadInMessages != null ? !canContinueThreadInMessages.equals(attendee.canContinueThreadInMessages) : attendee.canContinueThreadInMessages != null)
            return false;
        return !(canOtherUsersInitPrivateMessages != null ? !canOtherUsersInitPrivateMessages.equals(attendee.canOtherUsersInitPrivateMessages) : attendee.canOtherUsersInitPrivateMessages != null);

    }

    /**
     * Returns the live list, so changes by the caller change this attendee.
     */
    public ArrayList<String> getEventsToAssist() {
        return eventsToAssist;
    }

    /**
     * Reads valreren_access_id from the customData JSON object. The value is cast to String, so a
     * number stored under that key fails at the assignment.
     */
    public String getValrerenAccessId() {

        String valrerenAccessId = null;

        Gson gson = new Gson();

        // Gson returns null for a null customData, and the null check below then leaves the result
        // null.
        Map<String, String> parsedObject = gson.fromJson(customData, Map.class);

        if (parsedObject != null && customData != null) {



            valrerenAccessId = parsedObject.get("valreren_access_id");

        }

        return valrerenAccessId;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Decodes match_offer as a JSON array and converts each element with toString, so numeric ids
     * come back as text, e.g. 42 becomes "42". A parse failure is logged and the list comes back
     * empty.
     */
    public ArrayList<String> getMatchOfferIds() {
        ArrayList<String> results = new ArrayList<String>();

        try {
            JSONArray ids = new JSONArray(match_offer);

            for (int i = 0; i < ids.length(); i++) {
                results.add(ids.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Same decoding as getMatchOfferIds, applied to match_search.
     */
    public ArrayList<String> getMatchSearchIds() {
        ArrayList<String> results = new ArrayList<String>();

        try {
            JSONArray ids = new JSONArray(match_search);

            for (int i = 0; i < ids.length(); i++) {
                results.add(ids.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Parses otherServices on every call and overwrites the field with a fresh object. Only the
     * linkedin and connector keys are read. Returns null when otherServices is null or is not a
     * JSON object.
     */
    public OtherServiceExternalObject getOtherServiceExternalObject() {

        JSONObject jsonObject = null;

        if (this.otherServices == null) {
            return null;
        }

        try {

            jsonObject = new JSONObject(this.otherServices);

            otherServiceExternalObject = new OtherServiceExternalObject();

            if (jsonObject.has("linkedin")) {
                otherServiceExternalObject.linkedin = jsonObject.getString("linkedin");
            }

            if (jsonObject.has("connector")) {
                otherServiceExternalObject.connector = jsonObject.getString("connector");
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }

        return otherServiceExternalObject;
    }

    /**
     * linkedin is checked before connector, so when both are present the type is linkedin. This
     * matches the id that OtherServiceExternalObject.getId picks, so the type and the hash input
     * agree.
     */
    public String getOtherServiceExternalType(){
        OtherServiceExternalObject otherServiceExternalObject = getOtherServiceExternalObject();
        if (otherServiceExternalObject == null) {
            return null;
        } else if (otherServiceExternalObject.linkedin != null){
            return "linkedin";
        } else if (otherServiceExternalObject.connector != null) {
            return "connector";
        } else {
            return null;
        }
    }

    /**
     * Returns null without other services data or when either digest exception is caught.
     */
    public String getOtherServiceHash(){

        // Goes through getOtherServiceExternalObject, so otherServices is parsed afresh here.
        OtherServiceExternalObject otherServiceExternalObject = getOtherServiceExternalObject();

        String result = null;

        if (otherServiceExternalObject == null) {
            return result;
        }

        try {
            // SHA1 of the external service id followed by a shared salt
            result = AeSimpleSHA1.SHA1(otherServiceExternalObject.getId()+"YOUR_HASH_SALT");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Repopulates the shared Photo from the current photo text, so every caller gets the same
     * instance with the latest values.
     */
    public Photo getPhotoObject() {
        this.photoObject.populate(this.photo);
        return photoObject;
    }

    public String getSocialNetFacebook(){
        return findSocialNet(SocialNet.TYPE_FACEBOOK);
    }

    public String getSocialNetGooglePlus(){
        return findSocialNet(SocialNet.TYPE_GOOGLE_PLUS);
    }

    public String getSocialNetLInkedin(){
        return findSocialNet(SocialNet.TYPE_LINKEDIN);
    }

    public String getSocialNetOther(){
        return findSocialNet(SocialNet.TYPE_OTHER);
    }

    public String getSocialNetTwitter(){
        return findSocialNet(SocialNet.TYPE_TWITTER);
    }

    public String getSocialNetYoutube(){
        return findSocialNet(SocialNet.TYPE_YOUTUBE);
    }

    /**
     * Built once from socialNets and cached, so later changes to socialNets or url do not show up.
     * A non-blank url is inserted at index 0 as a web entry, which makes it the first entry.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        if (this.socialNetsArrayObject == null) {
            this.socialNetsArrayObject = SocialNet.populateSocialNets(socialNets);

            if (this.url != null && this.url.trim().length() > 0) {
                this.socialNetsArrayObject.add(0, getSocialNetUrl());
            }
        }

        return this.socialNetsArrayObject;

    }

    public ForeignCollection<TagAttendee> getTagAttendees() {
        return tagAttendees;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    /**
     * Refills the inherited tagsArrayList from the TagAttendee rows, replacing its earlier
     * contents, then returns the base class result. The tags JSON string is not read here.
     */
    @Override
    public ArrayList<String> getTagsObject() {

        this.tagsArrayList = new ArrayList<String>();

        for (TagAttendee tagAttendee : getTagAttendees()) {
            this.tagsArrayList.add(tagAttendee.getTag().getName());
        }

        return super.getTagsObject();
    }

    public String getTowerplane_attendee_ask_for_meeting_url() {
        return towerplane_attendee_ask_for_meeting_url;
    }

    public String getTowerplane_attendee_info_for_meeting_url() {
        return towerplane_attendee_info_for_meeting_url;
    }

    public String getTowerplane_attendee_manage_meetings_url() {
        return towerplane_attendee_manage_meetings_url;
    }

    /**
     * Collects the detailBig and listUncropped urls of a freshly populated Photo, in that order.
     */
    public ArrayList<String> getUrlsDownloables() {

        ArrayList<String> urlsDownloables = new ArrayList<String>();

        Photo photoObject = getPhotoObject();

        urlsDownloables.add(photoObject.detailBig);
        urlsDownloables.add(photoObject.listUncropped);

        return urlsDownloables;
    }

    @Override
    public int hashCode() {
        // Folds each field with the usual 31 multiplier; a null field adds 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (bio != null ? bio.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (socialNets != null ? socialNets.hashCode() : 0);
        result = 31 * result + (company != null ? company.hashCode() : 0);
        result = 31 * result + (customData != null ? customData.hashCode() : 0);
        result = 31 * result + (hasLogged != null ? hasLogged.hashCode() : 0);
        result = 31 * result + (match_offer != null ? match_offer.hashCode() : 0);
        result = 31 * result + (match_search != null ? match_search.hashCode() : 0);
        result = 31 * result + (canInitPrivateMessages != null ? canInitPrivateMessages.hashCode() : 0);
        result = 31 * result + (canContinueThreadInMessages != null ? canContinueThreadInMessages.hashCode() : 0);
        result = 31 * result + (canOtherUsersInitPrivateMessages != null ? canOtherUsersInitPrivateMessages.hashCode() : 0);
        return result;
    }

    /**
     * Reads a row by column name. Match ids, the message permission flags and every in-memory
     * field keep whatever values they already had.
     */
    public void parseFromCursor(Cursor c) {

        this.id = BaseParser.getString(c, "_id");
        this.name = BaseParser.getString(c, "name");

        this.photo = BaseParser.getValueJson(c, "photo");
        this.title = BaseParser.getString(c, "title");

        this.email = BaseParser.getString(c, "email");
        this.bio = BaseParser.getString(c, "bio");
        this.url = BaseParser.getString(c, "url");

        this.tags = BaseParser.getValueJson(c, "tags");

        this.socialNets = BaseParser.getValueJson(c, "socialNets");

        this.hasLogged = BaseParser.getBoolean(c, "has_logged");

        this.updatedAt = BaseParser.getDateValue(c, "updated_at");

        String company = BaseParser.getString(c, "company");

        if (company != null && company.trim().length() > 0) {
            this.company = company;
        } else {
            this.company = null;
        }

        this.customData = BaseParser.getValueJson(c, "custom_data");

    }

    /**
     * Fills the object from a Gson-decoded map using snake_case keys. Of the three parse methods,
     * only this one sets otherServices, isExternal, the meeting urls, documents, ratings,
     * force_to_change_password and the match ids from a map.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> values) {

        this.id = (String) BaseParser.getValue(values, "id");
        this.name = (String) BaseParser.getValue(values, "name");

        this.photo = BaseParser.getValueJson(values, "photo");
        this.title = (String) BaseParser.getValue(values, "title");

        this.email = (String) BaseParser.getValue(values, "email");
        this.bio = (String) BaseParser.getValue(values, "bio");
        this.url = (String) BaseParser.getValue(values, "url");

        this.tags = BaseParser.getValueJson(values, "tags");

        this.match_offer = BaseParser.getValueJson(values, "match_item_ids_offer");
        this.match_search = BaseParser.getValueJson(values, "match_item_ids_search");

        this.socialNets = BaseParser.getValueJson(values, "social_nets");

        this.updatedAt = BaseParser.getDateValue(values, "updated_at");

        this.otherServices = BaseParser.getValueJson(values, "other_services");

        this.isExternal = BaseParser.getBoolean(values, "is_external");

        this.towerplane_attendee_manage_meetings_url = (String) BaseParser.getValue(values, "towerplane_attendee_manage_meetings_url");

        this.towerplane_attendee_ask_for_meeting_url = (String) BaseParser.getValue(values, "towerplane_attendee_ask_for_meeting_url");

        this.towerplane_attendee_info_for_meeting_url = (String) BaseParser.getValue(values, "towerplane_attendee_info_for_meeting_url");

        this.hasLogged = BaseParser.getBoolean(values, "has_logged");

        String company = (String) BaseParser.getValue(values, "company");

        if (company != null && company.trim().length() > 0) {
            this.company = company;
        } else {
            this.company = null;
        }

        this.customData = BaseParser.getValueJson(values, "custom_data");

        Object eventsToAssistobject = BaseParser.getValue(values, "events_to_assist");
        // The casts are unchecked. If the map holds another type under ratings, the assignment
        // fails with a ClassCastException, and the events cast below fails the same way.
        ArrayList<Object> ratingsObject = (ArrayList<Object>) BaseParser.getValue(values, "ratings");

        // Events are replaced only when the key is present; otherwise the previous list stays.
        if (eventsToAssistobject != null) {
            this.eventsToAssist = (ArrayList<String>) eventsToAssistobject;
        }

        // Each rating is keyed by object_id, so a repeated object_id keeps the last entry. The map
        // is not cleared first, so ratings from an earlier parse remain.
        if (ratingsObject != null){

            Rating rating;

            for (Object value : ratingsObject) {
                rating = new Rating();
                rating.object_id = (String) BaseParser.getValue(value, "object_id");
                rating.object_type = (String) BaseParser.getValue(value, "object_type");
                // The value is read as an integer and widened to float, e.g. 4 becomes 4.0f.
                rating.value = BaseParser.getIntValue(value, "value").floatValue();

                this.ratings.put(rating.object_id, rating);
            }

        }

        this.canContinueThreadInMessages = BaseParser.getBoolean(values, "can_continue_thread_in_messages");
        this.canInitPrivateMessages = BaseParser.getBoolean(values, "can_init_private_messages");
        this.canOtherUsersInitPrivateMessages = BaseParser.getBoolean(values, "can_other_users_init_private_messages");

        this.documents = BaseParser.getValueJson(values, "documents");

        this.force_to_change_password = BaseParser.getBoolean(values, "force_to_change_password");

    }

    /**
     * Works like getTagsObject() but keeps only tags whose app event id equals the given event's
     * id.
     */
    public ArrayList<String> getTagsObject(AppEvent appEvent) {

        this.tagsArrayList = new ArrayList<String>();

        for (TagAttendee tagAttendee : getTagAttendees()) {

            Tag tag = tagAttendee.getTag();
            if (tag.getAppEventId().equals(appEvent.id)) {
                this.tagsArrayList.add(tag.getName());
            }

        }

        return super.getTagsObject();
    }

    /**
     * Holds the two external identifiers read from otherServices.
     */
    public class OtherServiceExternalObject {
        public String linkedin;
        public String connector;

        /**
         * Prefers linkedin over connector and returns null when neither is set;
         * getOtherServiceHash hashes this value.
         */
        public String getId() {
            String id = null;

            if (this.linkedin != null) {
                id = this.linkedin;
            } else if (this.connector != null) {
                id = this.connector;
            }

            return id;
        }
    }
}
