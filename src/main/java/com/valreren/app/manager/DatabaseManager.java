/*
 * Builds one AppDatabaseHelper for the database name ValrerenContext gives and creates every
 * repository over that same helper in the constructor, so the getters only hand out ready
 * instances and never create anything. Because the repositories share the helper, AppEventManager
 * opens a transaction on one repository and writes through the others within it. After
 * releaseHelper this object is spent; a new DatabaseManager is needed to reach the database again.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.repository.AgendaItemRepository;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.CategoryRepository;
import com.valreren.app.repository.CommunicationRepository;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.repository.ExhibitorRepository;
import com.valreren.app.repository.GenericItemRepository;
import com.valreren.app.repository.MapRepository;
import com.valreren.app.repository.MatchItemRepository;
import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.NotificationStatusRepository;
import com.valreren.app.repository.PageRepository;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.repository.SocialMediaRepository;
import com.valreren.app.repository.SpeakerRepository;
import com.valreren.app.repository.SponsorRepository;
import com.valreren.app.repository.SurveyRepository;
import com.valreren.app.repository.Tag2ExhibitorRepository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.valreren.app.repository.TagRepository;
import com.valreren.app.repository.VideoRepository;

/**
 * Opens the current database (ValrerenContext.databaseName()) and hands out its repositories.
 * ValrerenContext drops it (releaseHelper) when the app or mode changes.
 */
public class DatabaseManager {

    /**
     * Created once in the constructor and closed by releaseHelper; being final, it is never
     * replaced, so this manager always serves the database named at construction.
     */
    private final AppDatabaseHelper helper;

    /**
     * Each repository is final and set once, so every call to its getter returns the same object
     * for the life of this manager.
     */
    private final AgendaItemRepository agendaItemRepository;
    /**
     * Of these repositories, app, match item, message, message thread, note and notification
     * status are neither filled by AppEventManager.installAppEvent nor cleared by
     * uninstallAppEvent, which leaves their rows in place when an event is removed.
     */
    private final AppRepository appRepository;
    private final AppEventRepository appEventRepository;
    /**
     * Attendees are shared across events: AppEventManager creates or updates them through this
     * repository, but uninstallAppEvent never deletes from it.
     */
    private final AttendeeRepository attendeeRepository;
    private final AttendeeEventRepository attendeeEventRepository;
    private final CategoryRepository categoryRepository;
    private final CommunicationRepository communicationRepository;
    private final DocumentRepository documentRepository;
    private final ExhibitorRepository exhibitorRepository;
    private final GenericItemRepository genericItemRepository;
    private final MapRepository mapRepository;
    private final MatchItemRepository matchItemRepository;
    private final MessageRepository messageRepository;
    private final MessageThreadRepository messageThreadRepository;
    private final NoteRepository noteRepository;
    private final NotificationRepository notificationRepository;
    private final NotificationStatusRepository notificationStatusRepository;
    private final PageRepository pageRepository;
    private final SectionRepository sectionRepository;
    private final SocialMediaRepository socialMediaRepository;
    private final SpeakerRepository speakerRepository;
    private final SponsorRepository sponsorRepository;
    private final SurveyRepository surveyRepository;
    /**
     * Link table between tags and exhibitors; Tag2Filter builds its exhibitor-id sub-query from
     * this repository's DAO.
     */
    private final Tag2ExhibitorRepository tag2ExhibitorRepository;
    private final TagAttendeeRepository tagAttendeeRepository;
    /**
     * Also serves AppEventManager.deleteTagAttendees as the source of a sub-query selecting the
     * ids of one event's tags.
     */
    private final TagRepository tagRepository;
    private final VideoRepository videoRepository;

    /**
     * Every repository receives the same helper instance, so all of them read and write the one
     * database whose name is fixed here; a later change of name in ValrerenContext does not reach
     * this object.
     */
    public DatabaseManager(Context context) {
        helper = new AppDatabaseHelper(context, ValrerenContext.getInstance(context).databaseName());
        agendaItemRepository = new AgendaItemRepository(helper);
        appRepository = new AppRepository(helper);
        appEventRepository = new AppEventRepository(helper);
        attendeeRepository = new AttendeeRepository(helper);
        attendeeEventRepository = new AttendeeEventRepository(helper);
        categoryRepository = new CategoryRepository(helper);
        communicationRepository = new CommunicationRepository(helper);
        documentRepository = new DocumentRepository(helper);
        exhibitorRepository = new ExhibitorRepository(helper);
        genericItemRepository = new GenericItemRepository(helper);
        mapRepository = new MapRepository(helper);
        matchItemRepository = new MatchItemRepository(helper);
        messageRepository = new MessageRepository(helper);
        messageThreadRepository = new MessageThreadRepository(helper);
        noteRepository = new NoteRepository(helper);
        notificationRepository = new NotificationRepository(helper);
        notificationStatusRepository = new NotificationStatusRepository(helper);
        pageRepository = new PageRepository(helper);
        sectionRepository = new SectionRepository(helper);
        socialMediaRepository = new SocialMediaRepository(helper);
        speakerRepository = new SpeakerRepository(helper);
        sponsorRepository = new SponsorRepository(helper);
        surveyRepository = new SurveyRepository(helper);
        tag2ExhibitorRepository = new Tag2ExhibitorRepository(helper);
        tagAttendeeRepository = new TagAttendeeRepository(helper);
        tagRepository = new TagRepository(helper);
        videoRepository = new VideoRepository(helper);
    }

    /**
     * Closes the database; the repositories must not be used afterwards.
     */
    public void releaseHelper() {
        // The getters still return the same repository objects afterwards, so nothing here stops a
        // later call on them; callers must drop this manager once it is released.
        helper.close();
    }

    /**
     * Used by AgendaDetailFragment to load the item it shows.
     */
    public AgendaItemRepository getAgendaItemRepository() {
        return agendaItemRepository;
    }

    public AppRepository getAppRepository() {
        return appRepository;
    }

    /**
     * With ownTransaction set, AppEventManager.installAppEvent begins, marks successful and ends
     * its transaction through this repository inside try/finally, while the rows themselves go
     * through the other repositories.
     */
    public AppEventRepository getAppEventRepository() {
        return appEventRepository;
    }

    public AttendeeRepository getAttendeeRepository() {
        return attendeeRepository;
    }

    /**
     * AppEventManager.saveAttendees runs its whole replacement of attendees, event links and tags
     * inside a transaction opened on this repository.
     */
    public AttendeeEventRepository getAttendeeEventRepository() {
        return attendeeEventRepository;
    }

    public CategoryRepository getCategoryRepository() {
        return categoryRepository;
    }

    public CommunicationRepository getCommunicationRepository() {
        return communicationRepository;
    }

    public DocumentRepository getDocumentRepository() {
        return documentRepository;
    }

    public ExhibitorRepository getExhibitorRepository() {
        return exhibitorRepository;
    }

    public GenericItemRepository getGenericItemRepository() {
        return genericItemRepository;
    }

    /**
     * Used for the map lookups of the detail fragments: findOneById in MapDetailFragment and
     * findByIds in AgendaDetailFragment.
     */
    public MapRepository getMapRepository() {
        return mapRepository;
    }

    public MatchItemRepository getMatchItemRepository() {
        return matchItemRepository;
    }

    public MessageRepository getMessageRepository() {
        return messageRepository;
    }

    public MessageThreadRepository getMessageThreadRepository() {
        return messageThreadRepository;
    }

    public NoteRepository getNoteRepository() {
        return noteRepository;
    }

    public NotificationRepository getNotificationRepository() {
        return notificationRepository;
    }

    public NotificationStatusRepository getNotificationStatusRepository() {
        return notificationStatusRepository;
    }

    public PageRepository getPageRepository() {
        return pageRepository;
    }

    public SectionRepository getSectionRepository() {
        return sectionRepository;
    }

    public SocialMediaRepository getSocialMediaRepository() {
        return socialMediaRepository;
    }

    public SpeakerRepository getSpeakerRepository() {
        return speakerRepository;
    }

    public SponsorRepository getSponsorRepository() {
        return sponsorRepository;
    }

    public SurveyRepository getSurveyRepository() {
        return surveyRepository;
    }

    public Tag2ExhibitorRepository getTag2ExhibitorRepository() {
        return tag2ExhibitorRepository;
    }

    public TagAttendeeRepository getTagAttendeeRepository() {
        return tagAttendeeRepository;
    }

    public TagRepository getTagRepository() {
        return tagRepository;
    }

    public VideoRepository getVideoRepository() {
        return videoRepository;
    }
}
