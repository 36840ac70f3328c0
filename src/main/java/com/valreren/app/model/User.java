package com.valreren.app.model;

import com.valreren.app.application.ValrerenContext;

import java.util.ArrayList;

/**
 * The person using the app: a guest (getLogged() false, no attendee) or the signed-in attendee
 * with the credentials the OAuth password grant needs. Persisted by UserManager.
 */
public class User {

    private boolean logged = false;
    private String username;
    private String password;
    private String globalPassword;
    private Attendee attendee;
    private boolean changedPasswordFirstLogging = false;
    // Ids of the events already opened by this user (see isFirstOpenEvent).
    private ArrayList<String> openedEvents = new ArrayList<String>();

    public boolean getLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGlobalPassword() {
        return globalPassword;
    }

    public void setGlobalPassword(String globalPassword) {
        this.globalPassword = globalPassword;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    /**
     * True once the user has changed the password the server forced on the first sign-in.
     */
    public boolean isChangedPasswordFirstLogging() {
        return changedPasswordFirstLogging;
    }

    public void setChangedPasswordFirstLogging(boolean changedPasswordFirstLogging) {
        this.changedPasswordFirstLogging = changedPasswordFirstLogging;
    }

    /**
     * Whether the attendee is signed up to the event (its id is in the attendee's events to
     * assist).
     */
    public boolean isAttendEvent(AppEvent appEvent) {
        return attendee != null && attendee.getEventsToAssist() != null
                && attendee.getEventsToAssist().contains(appEvent.id);
    }

    public boolean isFirstOpenEvent(AppEvent appEvent) {
        return !openedEvents.contains(appEvent.id);
    }

    /**
     * Records that the event has been opened, and saves the user.
     */
    public void setFirstOpenEvent(AppEvent appEvent) {
        if (!openedEvents.contains(appEvent.id)) {
            openedEvents.add(appEvent.id);
        }
        ValrerenContext.getInstance().getUserManager().saveUser(this);
    }
}
