/*
 * Holds one exhibitor of an event as an ORMLite row, filled from a Gson-decoded map together with
 * the owning event's id. Nested values such as photo, map document, tags and social networks are
 * kept as JSON text and decoded on demand. The social network list is built once and cached.
 * setSearchField builds the _search column from name and description, so it must run after parsing
 * for that text to be current.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Map;

@DatabaseTable
public class Exhibitor extends BaseDocument implements IdInterface, SearchableInterface, Categorizable {

    public static final String KEY_NAME = "name";
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String categoryId;
    @DatabaseField
    public String description;
    @DatabaseField
    public String email;
    @DatabaseField(columnName = "_id")
    public String id;
    @DatabaseField
    public String mapDocument;
    @DatabaseField
    public String name;
    @DatabaseField
    public String photo;
    @DatabaseField
    public Integer position;
    @DatabaseField
    public String _search;
    @DatabaseField
    public String socialNets;
    protected ArrayList<SocialNet> socialNetsArrayObject;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String url;
    protected Photo photoObject = new Photo();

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

    @Override
    public String getCategory() {
        return categoryId;
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Decodes mapDocument as one JSON object and returns a list holding its id. A null mapDocument
     * makes Gson return null, which gives an empty list.
     */
    public ArrayList<String> getMapsIds() {

        ArrayList<String> results = new ArrayList<String>();

        Gson gson = new Gson();

        Map<String, String> parsedObject = gson.fromJson(mapDocument, Map.class);

        if (parsedObject != null) {
            results.add(parsedObject.get("id"));
        }

        return results;
    }

    public Photo getPhotoObject() {
        this.photoObject.populate(this.photo);
        return photoObject;
    }

    /**
     * Built once and cached. url is inserted at index 0 first, then email at index 0, so the list
     * starts with email, then web, then the parsed networks. Unlike Attendee, any non-null value
     * is added, even a blank one.
     */
    public ArrayList<SocialNet> getSocialNetsObject() {
        if (this.socialNetsArrayObject == null) {
            this.socialNetsArrayObject = SocialNet.populateSocialNets(socialNets);

            if (this.url != null) {
                this.socialNetsArrayObject.add(0, getSocialNetUrl());
            }

            if (this.email != null) {
                this.socialNetsArrayObject.add(0, getSocialNetEmail());
            }
        }

        return this.socialNetsArrayObject;

    }

    @Override
    protected String getTags() {
        return tags;
    }

    /**
     * Returns only the uncropped list image url of a freshly populated Photo.
     */
    public ArrayList<String> getUrlsDownloables() {

        ArrayList<String> resources = new ArrayList<String>();

        resources.add(getPhotoObject().listUncropped);

        return resources;
    }

    /**
     * The event id comes from the appEvent parameter, not from the map, so appEvent must not be
     * null.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> values, AppEvent appEvent) {

        this.id = (String) BaseParser.getValue(values, "id");
        this.name = (String) BaseParser.getValue(values, "name");
        this.description = (String) BaseParser.getValue(values, "description");

        this.photo = BaseParser.getValueJson(values, "photo");
        this.url = (String) BaseParser.getValue(values, "url");
        this.email = (String) BaseParser.getValue(values, "email");

        this.mapDocument = BaseParser.getValueJson(values, "map_document");

        this.tags = BaseParser.getValueJson(values, "tags");

        this.socialNets = BaseParser.getValueJson(values, "social_nets");

        this.position = BaseParser.getIntValue(values, "position");


        this.appEventId = appEvent.id;

        // categoryId is set only when a category object is present; otherwise it keeps its
        // previous value.
        Object category = BaseParser.getValue(values, "category");

        if (category != null) {
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }

    }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.name, this.description);
    }

    /**
     * Exhibitors define no color, so callers always get null.
     */
    @Override
    public String getColor() {
        return null;
    }
}
