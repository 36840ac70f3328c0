/*
 * Keeps the OAuth token in obscured private preferences, builds OAuth2 clients from the app config
 * and the current user, flattens nested maps into bracket-keyed form pairs, and checks network
 * state before calls. getToken, saveToken and deleteToken all use the one preferences key, so a
 * token saved here is the one read back later. getClient() reads the shared ValrerenContext
 * singleton, and each call to either getClient replaces the cached client field with a new
 * instance.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.content.ObscuredSharedPreferences;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiManager {
    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    SharedPreferences preferences = null;

    OAuth2Client client = null;

    Context context;

    public static final String TOKEN_PREFERENCES = "com.valreren.app.api.manager.API_MANAGER";

    public static final String PREFERENCES_TOKEN = "TOKEN";

    public ApiManager(Context context) {
        this.context = context;
        SharedPreferences preferencesNotObscured = context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE);
        // Wrapping the plain private file means every read and write below goes through
        // ObscuredSharedPreferences rather than the raw store.
        preferences = new ObscuredSharedPreferences(context, preferencesNotObscured);
    }

    /**
     * Appends pairs to valuePairs in place, nesting the key one bracket level per map level:
     * prefix "user" with {name: "a", address: {city: "b"}} gives user[name]=a and
     * user[address][city]=b, in HashMap iteration order.
     */
    private void getInnerValuePairs(List<NameValuePair> valuePairs, String keyPrefix, HashMap<String, Object> map) {

        for (Map.Entry<String, Object> element : map.entrySet()) {

            // Only HashMap values recurse; any other value, including other Map types, becomes one
            // pair through String.valueOf, and a null value becomes an empty string.
            if (!(element.getValue() instanceof HashMap)) {
                String subKey = element.getKey();
                String subValue = (element.getValue() != null) ? String.valueOf(element.getValue()) : "";
                valuePairs.add(new BasicNameValuePair(String.format("%s[%s]", keyPrefix, subKey), subValue));
                continue;
            }

            getInnerValuePairs(valuePairs, String.format("%s[%s]", keyPrefix, element.getKey()), (HashMap<String, Object>) element.getValue());
        }
    }

    /**
     * Returns null when nothing is stored, so callers must handle a missing token.
     */
    public Token getToken() {
        String serializeToken = getPreferencesToken();

        Token token = null;
        if (serializeToken != null) {
            token = Token.create(serializeToken);
        }
        return token;
    }

    public void saveToken(Token token) throws ApiException {

        SharedPreferences.Editor editor = preferences.edit();

        // A null token is rejected with ApiException before anything is written, so this path
        // never clears a stored token; deleteToken does that.
        if (token == null) {
            throw new ApiException("No existen credenciales");
        }

        editor.putString(PREFERENCES_TOKEN, token.serialize());
        editor.apply();
    }

    public void deleteToken() {
        SharedPreferences.Editor editor = preferences.edit();
        // Writes null under the same key that getToken and getPreferencesToken read.
        editor.putString(PREFERENCES_TOKEN, null);
        editor.apply();
    }

    public String getPreferencesToken() {
        return preferences.getString(PREFERENCES_TOKEN, null);
    }


    public OAuth2Client getClient(String username, String password, String globalPassword) {
        client = new OAuth2Client(username,
                password,
                valrerenContext.getPrivateAppConfig().getClientId(),
                valrerenContext.getPrivateAppConfig().getClientSecret(),
                valrerenContext.getAppPref().getApiUrl(),
                globalPassword);
        return client;
    }

    public OAuth2Client getClient() {
        User user = valrerenContext.getUserManager().getUser();

        // Both branches read the user, so it must be non-null; a guest still gets a client
        // carrying the global password, with null username and password.
        if (valrerenContext.getApiManager().isUserLogged()) {
            return getClient(user.getUsername(), user.getPassword(), user.getGlobalPassword());
        } else {
            return getClient(null, null, user.getGlobalPassword());
        }
    }

    /**
     * The size only sets initial capacity; nested maps add more pairs than values.size().
     */
    public List<NameValuePair> getValuePairs(String keyPrefix, HashMap<String, Object> values) {
        List<NameValuePair> valuePairs = new ArrayList<>(values.size());
        getInnerValuePairs(valuePairs, keyPrefix, values);
        return valuePairs;
    }

    public void checkConnection() throws ApiException {
        NetworkInfo activeNetwork = null;

        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        activeNetwork = connectivityManager.getActiveNetworkInfo();
        // All three conditions must hold; a missing active network counts as offline instead of
        // being dereferenced.
        isConnected = (activeNetwork != null) && (activeNetwork.isConnected()) && (activeNetwork.isAvailable());

        if (!isConnected) {
            throw new ApiException("no hay conexión a internet");
        }
    }

    public boolean isUserLogged() {

        return ValrerenContext.getInstance().getUserManager().getUser().getLogged();
    }

    public boolean isAppEventSyncLogged() {

        return valrerenContext.getCurrentAppEvent().synLogged;
    }
}
