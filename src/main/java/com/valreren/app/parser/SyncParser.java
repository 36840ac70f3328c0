/*
 * Plain holder for a parsed event sync: Content wraps Data, which carries the event and one list
 * per kind of row. SyncParser2 builds its own Content and fills these lists. The fields are public
 * and mutable. Each list starts empty, so code can iterate any of them without a null check.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.Video;

import java.util.ArrayList;

/**
 * An event sync ready to be installed (see AppEventManager.installAppEvent): the event and every
 * row the event brings, already parsed by SyncParser2 and tied to the event.
 */
public class SyncParser {

	/**
	 * Mirrors the content key of the sync answer.
	 */
	public static class Content {
		public Data data;
	}

	/**
	 * SyncParser2 fills some lists in place and replaces others with lists it builds itself.
	 */
	public static class Data {
		public AppEvent event;
		public ArrayList<Section> sections = new ArrayList<Section>();
		public ArrayList<Attendee> attendees = new ArrayList<Attendee>();
		/**
		 * SyncParser2 adds one entry per attendee, linking it to this event, in the same loop as
		 * attendees; the two lists have the same length and order.
		 */
		public ArrayList<AttendeeEvent> attendeeEvents = new ArrayList<AttendeeEvent>();
		/** The tags used by the event's attendees and exhibitors. */
		public ArrayList<Tag> tags = new ArrayList<Tag>();
		/**
		 * One entry per attendee and tag pair in the sync, each pointing at a Tag instance shared
		 * with the tags list.
		 */
		public ArrayList<TagAttendee> tagAttendees = new ArrayList<TagAttendee>();
		public ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
		/**
		 * One entry per exhibitor and tag pair, holding the exhibitor's id and the event's id.
		 */
		public ArrayList<Tag2Exhibitor> tagExhibitors = new ArrayList<Tag2Exhibitor>();
		public ArrayList<Category> categories = new ArrayList<Category>();
		public ArrayList<com.valreren.app.model.Map> maps = new ArrayList<com.valreren.app.model.Map>();
		public ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
		public ArrayList<Communication> communications = new ArrayList<Communication>();
		public ArrayList<Document> documents = new ArrayList<Document>();
		public ArrayList<AgendaItem> agendaItems = new ArrayList<AgendaItem>();
		public ArrayList<Speaker> speakers = new ArrayList<Speaker>();
		public ArrayList<Page> pages = new ArrayList<Page>();
		public ArrayList<Survey> surveys = new ArrayList<Survey>();
		public ArrayList<Video> videos = new ArrayList<Video>();
		public ArrayList<GenericItem> genericItems = new ArrayList<GenericItem>();
		public ArrayList<SocialMedia> socialMedia = new ArrayList<SocialMedia>();
		public ArrayList<Notification> notifications = new ArrayList<Notification>();
	}

	/**
	 * Null unless set; SyncParser2 exposes its own Content field and does not fill this one.
	 */
	public Content content;
}
