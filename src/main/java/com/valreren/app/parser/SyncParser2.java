/*
 * Converts the sync answer, already parsed by Gson into nested maps and lists, into a
 * SyncParser.Content, all in the constructor. The event is read first because every later row
 * takes its id. Sections, attendees, exhibitors and notifications are built by hand or through the
 * models' own map parsers; the other kinds go through a JSON round trip into the model classes.
 * Tags met on attendees and exhibitors are merged by id in tagsById and added to data.tags once.
 * Every list key must be present in content.data, since the loops iterate items() directly.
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
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the answer of /api/sync/sync/{eventId} (the JSON envelope as a Gson map) into a
 * SyncParser.Content. content.data holds the event and one list per kind of row; the format is
 * described in API_CALLS.md.
 */
public class SyncParser2 {

	/**
	 * Gson instances are thread-safe, so one static instance serves every parse.
	 */
	private static final Gson GSON = new Gson();

	public SyncParser.Content content;

	/**
	 * Same object as content.data, so the helpers can fill it directly.
	 */
	private SyncParser.Data data;
	/**
	 * Keeps insertion order, so data.tags lists tags in the order they were first met: attendees'
	 * tags before exhibitors' tags.
	 */
	private final LinkedHashMap<String, Tag> tagsById = new LinkedHashMap<String, Tag>();

	@SuppressWarnings("unchecked")
	public SyncParser2(Map answer) {
		// getValue accepts a non-map, so a missing content or data key gives null here instead of
		// throwing.
		Object values = BaseParser.getValue(BaseParser.getValue(answer, "content"), "data");

		content = new SyncParser.Content();
		data = new SyncParser.Data();
		content.data = data;

		// The round trip through a JsonTree maps the event's map onto AppEvent's fields. It has to
		// come first because every later step reads data.event.id.
		data.event = GSON.fromJson(GSON.toJsonTree(BaseParser.getValue(values, "event")), AppEvent.class);

		for (Object item : items(values, "sections")) {
			data.sections.add(parseSection(item));
		}

		for (Object item : items(values, "attendees")) {
			Attendee attendee = new Attendee();
			attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) item);
			data.attendees.add(attendee);
			// Every attendee in the sync is linked to the event, whether or not it has tags.
			data.attendeeEvents.add(new AttendeeEvent(attendee, data.event.id));
			// Each attendee map must carry a tags list, which may be empty.
			for (Object tagValues : items(item, "tags")) {
				// tag() returns the shared instance, so two attendees tagged with id "t1" point at
				// the same Tag object.
				data.tagAttendees.add(new TagAttendee(tag(tagValues), attendee));
			}
		}

		for (Object item : items(values, "exhibitors")) {
			Exhibitor exhibitor = new Exhibitor();
			// Unlike attendees, exhibitors are parsed with the event object passed in.
			exhibitor.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) item, data.event);
			exhibitor.setSearchField();
			data.exhibitors.add(exhibitor);
			for (Object tagValues : items(item, "tags")) {
				// Exhibitor links store ids (the exhibitor's and the event's) rather than the
				// objects.
				data.tagExhibitors.add(new Tag2Exhibitor(tag(tagValues), exhibitor.id, data.event.id));
			}
		}
		// Added only after both loops, so the tags of exhibitors are included and each distinct id
		// appears once.
		data.tags.addAll(tagsById.values());

		for (Object item : items(values, "notifications")) {
			Notification notification = new Notification();
			notification.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) item, data.event);
			notification.setSearchField();
			data.notifications.add(notification);
		}

		// Each of these calls replaces the empty list that Data started with.
		data.categories = list(values, "categories", Category.class);
		data.maps = list(values, "maps", com.valreren.app.model.Map.class);
		data.sponsors = list(values, "sponsors", Sponsor.class);
		data.communications = list(values, "communications", Communication.class);
		data.documents = list(values, "documents", Document.class);
		data.agendaItems = list(values, "agenda_items", AgendaItem.class);
		data.speakers = list(values, "speakers", Speaker.class);
		data.pages = list(values, "pages", Page.class);
		data.surveys = list(values, "surveys", Survey.class);
		data.videos = list(values, "videos", Video.class);
		data.genericItems = list(values, "generic_items", GenericItem.class);
		data.socialMedia = list(values, "social_media", SocialMedia.class);
		// Among the round-tripped kinds, only social media entries get setSearchField here.
		for (SocialMedia socialMedia : data.socialMedia) {
			socialMedia.setSearchField();
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Object> items(Object values, String key) {
		// The cast is unchecked. A missing key gives null, and a value that is not a list throws
		// ClassCastException.
		return (List<Object>) BaseParser.getValue(values, key);
	}

	/**
	 * Maps each object of the list onto the model's fields (JSON keys as the model names them),
	 * with the event's id as appEventId.
	 */
	@SuppressWarnings("unchecked")
	private <T> ArrayList<T> list(Object values, String key, Class<T> type) {
		ArrayList<T> result = new ArrayList<T>();
		for (Object item : items(values, key)) {
			((Map<String, Object>) item).put("appEventId", data.event.id);
			result.add(GSON.fromJson(GSON.toJsonTree(item), type));
		}
		return result;
	}

	/**
	 * The event's tag with the id of a {"id", "name"} object, created on first use.
	 */
	private Tag tag(Object values) {
		// The first object seen for an id fixes the tag's name. For example,
		// {"id":"t1","name":"A"} and then {"id":"t1","name":"B"} give one tag named "A".
		String id = (String) BaseParser.getValue(values, "id");
		Tag tag = tagsById.get(id);
		if (tag == null) {
			tag = new Tag();
			tag.id = id;
			tag.name = (String) BaseParser.getValue(values, "name");
			tag.appEventId = data.event.id;
			tagsById.put(id, tag);
		}
		return tag;
	}

	private Section parseSection(Object values) {
		Section section = new Section();
		section.id = (String) BaseParser.getValue(values, "id");
		section.type = (String) BaseParser.getValue(values, "type");
		// Accepts a JSON number, which a Gson map holds as a Double, or a numeric string; both 3.0
		// and "3" give 3.
		section.position = BaseParser.getIntValue(values, "position");
		section.name = (String) BaseParser.getValue(values, "name");
		section.icon = (String) BaseParser.getValue(values, "icon");
		section.empty_label = (String) BaseParser.getValue(values, "empty_label");
		// tags and data are kept as JSON text for a text column; a missing key gives the text
		// "null".
		section.tags = BaseParser.getValueJson(values, "tags");
		// showDetail stays null when the key is missing, while groupInCategories becomes false
		// through Boolean.TRUE.equals. The values true, 1 and "1" all read as true.
		section.showDetail = BaseParser.getBoolean(values, "show_detail");
		section.groupInCategories = Boolean.TRUE.equals(BaseParser.getBoolean(values, "group_in_categories"));
		section.icon_colored = BaseParser.getBoolean(values, "icon_colored");
		section.isPublic = BaseParser.getBoolean(values, "is_public");
		section.iconUrl = (String) BaseParser.getValue(values, "icon_url");
		section.data = BaseParser.getValueJson(values, "data");
		section.appEventId = data.event.id;
		return section;
	}
}
