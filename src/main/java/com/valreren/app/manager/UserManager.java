package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.ForeignCollection;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;

/**
 * Keeps the signed-in user as JSON in the shared preferences "user_" + database name (one user
 * per installed app). getUser() never returns null: a guest User when nobody is signed in.
 */
public class UserManager extends BaseManager {

    private static final String KEY_USER = "user";

    // The attendee is stored whole (its profile fields are not all in the database), without its
    // lazy database collections and context references.
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Class<?> type = f.getDeclaredClass();
            return ForeignCollection.class.isAssignableFrom(type)
                    || Context.class.isAssignableFrom(type)
                    || ValrerenContext.class.isAssignableFrom(type)
                    || type == Attendee.OtherServiceExternalObject.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private final SharedPreferences preferences;
    private User user;

    public UserManager(Context context) {
        super(context);
        preferences = context.getSharedPreferences("user_" + valrerenContext.databaseName(), Context.MODE_PRIVATE);
    }

    public User getUser() {
        if (user == null) {
            String json = preferences.getString(KEY_USER, null);
            user = json != null ? gson.fromJson(json, User.class) : new User();
        }
        return user;
    }

    public void saveUser(User user) {
        this.user = user;
        preferences.edit().putString(KEY_USER, gson.toJson(user)).commit();
    }

    /**
     * Signs out locally: the stored user is removed and a guest takes its place.
     */
    public void deleteUser() {
        preferences.edit().remove(KEY_USER).commit();
        user = new User();
    }

    /**
     * A signed-in user may message another attendee of the event when the app allows messages,
     * the user attends the event and may start conversations, and the other attendee accepts them.
     */
    public boolean canSendMessage(Attendee attendee, AppEvent appEvent) {
        User current = getUser();
        if (!current.getLogged() || current.getAttendee() == null || attendee == null) {
            return false;
        }
        Attendee me = current.getAttendee();
        return valrerenContext.getApp().allowMessages
                && !attendee.id.equals(me.id)
                && (appEvent == null || current.isAttendEvent(appEvent))
                && Boolean.TRUE.equals(me.canInitPrivateMessages)
                && !Boolean.FALSE.equals(attendee.canOtherUsersInitPrivateMessages);
    }
}
