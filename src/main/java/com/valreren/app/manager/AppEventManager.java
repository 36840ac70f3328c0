package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.api.ApiTask;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.gson.AttendeeListParser;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.valreren.app.repository.TagRepository;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Installs an event's data (the event sync) into the database and removes it again.
 */
public class AppEventManager extends BaseManager {

	/**
	 * Number of steps installAppEvent reports progress for.
	 */
	private static final int INSTALL_STEPS = 20;

	public AppEventManager(Context context) {
		super(context);
	}

	private DatabaseManager getDatabaseManager() {
		return valrerenContext.getDatabaseManager();
	}

	public boolean hasEventsDownloaded() {
		return getDatabaseManager().getAppEventRepository().hasEventsDownloaded();
	}

	/**
	 * Deletes the event row and every row of the event. Attendees are shared by the events, so
	 * only their links to this event (event membership, the event's tags) go.
	 */
	public void uninstallAppEvent(AppEvent appEvent) {
		DatabaseManager db = getDatabaseManager();
		try {
			db.getAppEventRepository().getDao().deleteById(appEvent.id);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		deleteTagAttendees(appEvent.id);
		db.getTag2ExhibitorRepository().deleteByAppEventId(appEvent.id);
		db.getTagRepository().deleteByAppEventId(appEvent.id);
		db.getAttendeeEventRepository().deleteByAppEventId(appEvent.id);
		db.getSectionRepository().deleteByAppEventId(appEvent.id);
		db.getExhibitorRepository().deleteByAppEventId(appEvent.id);
		db.getCategoryRepository().deleteByAppEventId(appEvent.id);
		db.getMapRepository().deleteByAppEventId(appEvent.id);
		db.getSponsorRepository().deleteByAppEventId(appEvent.id);
		db.getCommunicationRepository().deleteByAppEventId(appEvent.id);
		db.getDocumentRepository().deleteByAppEventId(appEvent.id);
		db.getAgendaItemRepository().deleteByAppEventId(appEvent.id);
		db.getSpeakerRepository().deleteByAppEventId(appEvent.id);
		db.getPageRepository().deleteByAppEventId(appEvent.id);
		db.getSurveyRepository().deleteByAppEventId(appEvent.id);
		db.getVideoRepository().deleteByAppEventId(appEvent.id);
		db.getGenericItemRepository().deleteByAppEventId(appEvent.id);
		db.getSocialMediaRepository().deleteByAppEventId(appEvent.id);
		db.getNotificationRepository().deleteByAppEventId(appEvent.id);
	}

	/**
	 * Stores everything an event sync brought (the event row itself is stored by the caller).
	 * The event's old rows must have been removed first (uninstallAppEvent). With
	 * ownTransaction the writes run in a transaction of their own; otherwise in the caller's.
	 * Progress goes to the task as (100, percent).
	 */
	public void installAppEvent(SyncParser syncParser, boolean ownTransaction, ApiTask task) {
		SyncParser.Data data = syncParser.content.data;
		DatabaseManager db = getDatabaseManager();
		Installer installer = new Installer(task);

		if (ownTransaction) {
			db.getAppEventRepository().beginTransaction();
		}
		try {
			installer.createAll(db.getSectionRepository(), data.sections);

			for (Attendee attendee : data.attendees) {
				saveAttendee(attendee);
			}
			installer.stepDone();

			installer.createAll(db.getAttendeeEventRepository(), data.attendeeEvents);
			installer.createAll(db.getTagRepository(), data.tags);
			installer.createAll(db.getTagAttendeeRepository(), data.tagAttendees);
			installer.createAll(db.getExhibitorRepository(), data.exhibitors);
			installer.createAll(db.getTag2ExhibitorRepository(), data.tagExhibitors);
			installer.createAll(db.getCategoryRepository(), data.categories);
			installer.createAll(db.getMapRepository(), data.maps);
			installer.createAll(db.getSponsorRepository(), data.sponsors);
			installer.createAll(db.getCommunicationRepository(), data.communications);
			installer.createAll(db.getDocumentRepository(), data.documents);
			installer.createAll(db.getAgendaItemRepository(), data.agendaItems);
			installer.createAll(db.getSpeakerRepository(), data.speakers);
			installer.createAll(db.getPageRepository(), data.pages);
			installer.createAll(db.getSurveyRepository(), data.surveys);
			installer.createAll(db.getVideoRepository(), data.videos);
			installer.createAll(db.getGenericItemRepository(), data.genericItems);
			installer.createAll(db.getSocialMediaRepository(), data.socialMedia);
			installer.createAll(db.getNotificationRepository(), data.notifications);

			if (ownTransaction) {
				db.getAppEventRepository().setTransactionSuccessful();
			}
		} finally {
			if (ownTransaction) {
				db.getAppEventRepository().endTransaction();
			}
		}
	}

	/**
	 * Replaces the event's attendee list (POST /api/attendee/list/{eventId}): each attendee is
	 * stored or updated with its link to the event and its tags of the event; a tag the event
	 * does not have yet is created.
	 */
	public void saveAttendees(AppEvent appEvent, List<AttendeeListParser.Attendee> attendees) {
		DatabaseManager db = getDatabaseManager();
		AttendeeEventRepository attendeeEventRepository = db.getAttendeeEventRepository();
		TagRepository tagRepository = db.getTagRepository();
		TagAttendeeRepository tagAttendeeRepository = db.getTagAttendeeRepository();

		attendeeEventRepository.beginTransaction();
		try {
			deleteTagAttendees(appEvent.id);
			attendeeEventRepository.deleteByAppEventId(appEvent.id);

			for (AttendeeListParser.Attendee parsed : attendees) {
				Attendee attendee = new Attendee();
				attendee.fromAttendeeParsed(parsed);
				saveAttendee(attendee);
				attendeeEventRepository.create(new AttendeeEvent(attendee, appEvent.id));

				for (Object values : parsed.tags) {
					Tag tag = tagRepository.findOneById((String) BaseParser.getValue(values, "id"));
					if (tag == null) {
						tag = new Tag();
						tag.id = (String) BaseParser.getValue(values, "id");
						tag.name = (String) BaseParser.getValue(values, "name");
						tag.appEventId = appEvent.id;
						tagRepository.create(tag);
					}
					tagAttendeeRepository.create(new TagAttendee(tag, attendee));
				}
			}
			attendeeEventRepository.setTransactionSuccessful();
		} finally {
			attendeeEventRepository.endTransaction();
		}
	}

	/**
	 * Attendees are shared by the events: an attendee already stored is rewritten.
	 */
	private void saveAttendee(Attendee attendee) {
		AttendeeRepository attendeeRepository = getDatabaseManager().getAttendeeRepository();
		if (attendeeRepository.findOneById(attendee.id) == null) {
			attendeeRepository.create(attendee);
		} else {
			attendeeRepository.update(attendee);
		}
	}

	/**
	 * Deletes the attendees' links to the event's tags.
	 */
	private void deleteTagAttendees(String appEventId) {
		DatabaseManager db = getDatabaseManager();
		try {
			QueryBuilder<Tag, String> eventTagIds = db.getTagRepository().getDao().queryBuilder().selectColumns(BaseRepository.ID);
			eventTagIds.where().eq(BaseRepository.APP_EVENT_ID, new SelectArg(appEventId));
			DeleteBuilder<TagAttendee, String> tagAttendees = db.getTagAttendeeRepository().getDao().deleteBuilder();
			tagAttendees.where().in(TagAttendee.TAG_ID, eventTagIds);
			tagAttendees.delete();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates rows and reports one progress step per kind of row.
	 */
	private static class Installer {

		private final ApiTask task;
		private int steps = 0;

		Installer(ApiTask task) {
			this.task = task;
		}

		<T> void createAll(BaseRepository<T> repository, List<T> items) {
			for (T item : items) {
				repository.create(item);
			}
			stepDone();
		}

		void stepDone() {
			steps++;
			task.setProgress(100, steps * 100 / INSTALL_STEPS);
		}
	}
}
