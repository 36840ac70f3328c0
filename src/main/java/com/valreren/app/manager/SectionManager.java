/*
 * Builds the navigation sections from the section repository plus built-in entries, looks up
 * section titles, counts pending items per section type and opens the screen for a chosen section.
 * Each built-in entry is a new Section made on every call with a fixed id, type and position;
 * getAllSections adds the debug entry and, in multi-event apps, the global entries. Many methods
 * read the current event, app and user through the shared valrerenContext, so these must be set
 * before they run.
 */
package com.valreren.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valreren.app.R;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.GroupInCategoriesActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SectionManager extends BaseManager {
    SectionRepository sectionRepository;

    public SectionManager(Context context, SectionRepository sectionRepository) {
        super(context);
        this.sectionRepository = sectionRepository;
    }

    public String getSectionHeaderTitle(String sectionType) {
        // Any type other than the literal "default" gives the app title; a null sectionType throws
        // NullPointerException.
        if (sectionType.equals("default")) {
            return ValrerenContext.getInstance().getCurrentAppEvent().name;
        } else {
            return ValrerenContext.getInstance().getApp().title;
        }
    }

    public String getTitleByType(String type) {
        String title = null;
        // Returns null when no section of this type exists for the current event; a null current
        // event throws here.
        Section section = sectionRepository.findOneByType(type, valrerenContext.getCurrentAppEvent().id);
        if (section != null) {
            title = section.name;
        }
        return title;
    }

    public void startActivitySection(Context context, Section section) {

        // A null context or section is ignored without any message.
        if (context != null && section != null) {

            // A guest signs in first; the section opens after it (EventUpdateActivity).
            if (Boolean.FALSE.equals(section.isPublic) && !valrerenContext.getUserManager().getUser().getLogged()) {
                // Only an explicit false counts as private, so a null isPublic takes the normal
                // path; the requested section's id goes in the from_section extra.
                context.startActivity(new Intent(context, getLoginSection().getActivityByType()).putExtra("from_section", section.id));
                return;
            }

            Class<?> initActivity = section.getActivityByType();

            // A null activity class for the section's type means there is no screen for it, so
            // only a debug message is shown.
            if (initActivity != null) {
                Intent activityIntent;

                // A null groupInCategories counts as false; when true, GroupInCategoriesActivity
                // opens instead and gets the same extras to know which section to show.
                if (section.groupInCategories != null && section.groupInCategories) {
                    activityIntent = new Intent(context, GroupInCategoriesActivity.class);
                } else {
                    activityIntent = new Intent(context, initActivity);
                }
                activityIntent.putExtra("section_type", section.type);
                activityIntent.putExtra("section_id", section.id);
                activityIntent.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, true);
                // CLEAR_TOP reuses an existing instance of the target activity in the task and
                // drops the activities above it.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Tag and day filters are cleared before the new section starts, so it opens
                // unfiltered.
                valrerenContext.getTagManager().cleanTags();
                valrerenContext.getTagManager().cleanDays();

                context.startActivity(activityIntent);

                // The caller is finished unless it is one of the three list screens; the cast
                // requires any other context passed here to be an Activity.
                if (!(context instanceof HomeActivity) && !(context instanceof MyEventsActivity) && !(context instanceof AllEventsActivity)) {
                    ((Activity) context).finish();
                }

            } else {
                Tools.debugMessage(context, section.type + " no disponible");
            }
        }
    }

    /**
     * In debug mode the dev section comes in through getFakeSections.
     */
    public List<Section> getAllSections() {

        // Order is repository sections for the current event, then debug entries, then multi-event
        // global entries; with no current event only the built-in entries remain.
        List<Section> allSections = new ArrayList<>();

        if (valrerenContext.getCurrentAppEvent()!= null) {
            allSections.addAll(sectionRepository.getAll(valrerenContext.getCurrentAppEvent().id));
        }
        allSections.addAll(getFakeSections());

        if (valrerenContext.isMultiEvent()) {
            allSections.addAll(getMultieventFakeSections());
        }

        return allSections;
    }

    public Section getDevSection() {
        // Double-brace initialization: an anonymous Section subclass whose initializer sets the
        // fields, so every call returns a new object.
        return new Section(){{
            id = "dev_settings";
            appEventId = null;
            name = "dev settings";
            isPublic = true;
            type = "dev_settings";
            icon = "icon_type_dev_settings";
            sectionGroup = "global";
            // 200000 sits above the 1001xx and 1002xx positions of the other built-in entries.
            position = 200000;
            icon_colored = true;
            showDetail = false;
        }};
    }

    public Section getLoginSection() {
        return new Section(){{
            id = "login";
            name = valrerenContext.getContext().getString(R.string.login);
            isPublic = true;
            type = "login";
            icon = "icon_type_login";
            // Grouped as global only in multi-event apps; otherwise the group stays null.
            sectionGroup = valrerenContext.isMultiEvent()?"global":null;
            // Login and my_account share position 100200, and register follows at 100201.
            position = 100200;
            showDetail = false;
        }};
    }

    public Section getMyEventsSection() {
        return new Section(){{
            id = "my_events";
            appEventId = null;
            name = valrerenContext.getContext().getString(R.string.my_events);
            isPublic = true;
            type = "my_events";
            icon = "icon_type_my_events";
            sectionGroup = "global";
            position = 100100;
            icon_colored = true;
            showDetail = false;
        }};
    }

    public Section getMyAccountSection() {
        return new Section(){{
            id = "my_account";
            name = valrerenContext.getContext().getString(R.string.my_account);
            isPublic = true;
            type = "my_account";
            icon = "icon_type_my_account";
            sectionGroup = valrerenContext.isMultiEvent()?"global":null;
            position = 100200;
            showDetail = false;
        }};
    }

    public Section getRegisterSection() {
        return new Section(){{
            id = "register";
            name = valrerenContext.getContext().getString(R.string.register);
            isPublic = true;
            type = "register";
            icon = "icon_type_register";
            sectionGroup = valrerenContext.isMultiEvent()?"global":null;
            position = 100201;
            showDetail = false;
        }};
    }

    public Section getAllEventsSection() {
        return new Section(){{
            id = "all_events";
            appEventId = null;
            name = valrerenContext.getContext().getString(R.string.all_events);
            isPublic = true;
            type = "all_events";
            icon = "icon_type_all_events";
            sectionGroup = "global";
            position = 100101;
            icon_colored = true;
            showDetail = false;
        }};
    }

    public Section getGlobalNotificationsSection() {
        return new Section(){{
            id = "global_notification";
            appEventId = null;
            name = valrerenContext.getContext().getString(R.string.notifications);
            isPublic = true;
            type = "global_notifications";
            icon = "icon_type_global_notifications";
            sectionGroup = "global";
            position = 100205;
            icon_colored = true;
            showDetail = false;
        }};
    }

    public Section getPrivateMessagesSection() {
        return new Section(){{
            id = "private_messages";
            appEventId = null;
            name = valrerenContext.getContext().getString(R.string.messages);
            isPublic = true;
            type = "messages";
            icon = "icon_type_messages";
            sectionGroup = "global";
            position = 100102;
            icon_colored = true;
            showDetail = false;
        }};
    }

    public List<Section> getAllDashBoardSections(){
        List<Section> dashboardSections = new ArrayList<>();
        // Unlike getAllSections there is no null check, so this needs a current event, and the
        // multi-event global entries are never added.
        dashboardSections.addAll((sectionRepository.getAll(valrerenContext.getCurrentAppEvent().id)));
        dashboardSections.addAll(getFakeSections());

        return dashboardSections;
    }

    public Collection<? extends Section> getMultieventFakeSections() {
        List<Section> sections = new ArrayList<>();
        sections.add(getMyEventsSection());
        sections.add(getAllEventsSection());
        // The multi-event check is repeated so a direct call still leaves messages out of
        // single-event apps; the entry also needs allowMessages and a logged-in user.
        if (valrerenContext.isMultiEvent() && valrerenContext.getApp().allowMessages && valrerenContext.getUserManager().getUser().getLogged()) {
            sections.add(getPrivateMessagesSection());
        }
        // Positions run 100100, 100101, 100102 and 100205 across the entries in this list.
        sections.add(getGlobalNotificationsSection());

        return sections;
    }


    public Collection<? extends Section> getFakeSections() {
        List<Section> sections = new ArrayList<>();
        // Outside debug mode this returns an empty list.
        if(valrerenContext.isDebugMode()){
            sections.add(getDevSection());
        }
        return sections;
    }

    public int getNbItemsPending(Section section, AppEvent appEvent) {
        // section.type must be non-null; any type other than the five below reports 0.
        if (section.type.equals("surveys")) {
            return valrerenContext.getSurveyManager().getNbSurveyNotSent(appEvent);
        } else if (section.type.equals("notifications")) {
            return valrerenContext.getNotificationManager().getNotificationsNotReadNb(appEvent);
        } else if (section.type.equals("global_notifications")) {
            // Global notifications are counted with a null event, not the one passed in.
            return valrerenContext.getNotificationManager().getNotificationsNotReadNb(null);
        } else if (section.type.equals("messages")) {
            return valrerenContext.getMessageThreadManager().getMessagesNotReadNb();
        } else if (section.type.equals("comments_wall")) {
            return valrerenContext.getNbUnReadComments();
        } else{
            return 0;
        }
    }
}
