/*
 * Stand-in for the app's own API server (see ApiServer): the routes of the apps it serves, at
 * <base>/<appName>/..., plus the bare GET /api/o/app-private-config. The data of each app is kept
 * as the Gson tree read from the data file and changed in place by what is posted.
 */
package com.valreren.stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valreren.stubs.api.ApiServer.Part;
import com.valreren.stubs.api.ApiServer.Reply;
import com.valreren.stubs.api.ApiServer.Req;

class Api {

    static final String OTHER_SERVICE_GRANT = "http://app.example/grants/other_service";
    static final int TOKEN_SECONDS = 3600;
    static final String[] EVENT_KEYS = {"id", "name", "timezone", "version", "preview_code", "syn_logged", "app_logo",
            "show_sponsors_ordered_at_home"};
    /** Lists of an event that its sync sends as they are stored. */
    static final String[] SYNC_LISTS = {"sections", "exhibitors", "categories", "maps", "sponsors", "communications",
            "documents", "agenda_items", "speakers", "pages", "surveys", "videos", "generic_items", "social_media"};
    static final String[] PROFILE_FIELDS = {"email", "password", "name", "company", "title", "bio", "url"};
    static final String[] LIST_KEYS = {"events_to_assist", "tags", "social_nets", "match_item_ids_search", "match_item_ids_offer",
            "ratings", "documents"};
    /** Sent only to the attendee itself. */
    static final String[] OWN_KEYS = {"other_services", "is_external", "ratings", "documents", "force_to_change_password"};

    private final ApiServer server;
    final Map<String, JsonObject> apps = new LinkedHashMap<>();
    /** Access token → {app, attendee id or null, expiry in ms}. */
    private final Map<String, String[]> tokens = new HashMap<>();
    /** Connector access token → connector user id. */
    private final Map<String, String> connectorTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    Api(ApiServer server, JsonObject root) {
        this.server = server;
        for (JsonElement app : root.getAsJsonArray("apps")) {
            JsonObject a = app.getAsJsonObject();
            expandPhotos(a);
            apps.put(str(a.getAsJsonObject("private"), "name"), a);
        }
    }

    /* ---------- routing ---------- */

    Reply route(Req r) throws Exception {
        String p = r.path.replaceAll("/+$", "");
        if (p.equals("/api/o/app-private-config")) {
            return privateConfig(r);
        }
        int slash = p.indexOf('/', 1);
        JsonObject app = slash < 0 ? null : apps.get(p.substring(1, slash));
        if (app == null) {
            return Reply.json(404, obj("error", "unknown app"));
        }
        p = p.substring(slash);
        String[] m;
        if (p.equals("/oauth/v2/token")) {
            return token(app, r);
        }
        if (p.equals("/connector/token")) {
            return connectorToken(app, r);
        }
        if (p.equals("/connector/me")) {
            JsonObject user = find(app, "connector_users", "id", connectorTokens.get(r.get("access_token")));
            return user == null ? Reply.json(401, obj("error", "invalid token")) : Reply.json(200, without(user, "password"));
        }
        if ((m = match(p, "/meetings/([^/]+)(?:/(info|ask)/([^/]+))?")) != null) {
            return meetings(app, r, m[0], m[1], m[2]);
        }

        // Everything under /api needs a valid access token of this app.
        String[] token = r.bearer == null ? null : tokens.get(r.bearer);
        if (token == null || !token[0].equals(name(app)) || Long.parseLong(token[2]) < System.currentTimeMillis()) {
            return Reply.json(401, obj("error", "invalid_grant", "error_description", "The access token provided is invalid."));
        }
        JsonObject me = token[1] == null ? null : find(app, "attendees", "id", token[1]);
        JsonObject config = app.getAsJsonObject("config");

        if (p.equals("/api/sync/app-config")) {
            JsonObject content = config.deepCopy();
            JsonArray events = new JsonArray();
            for (JsonElement e : app.getAsJsonArray("events")) {
                events.add(obj("id", str(e.getAsJsonObject(), "id")));
            }
            content.add("events", events);
            return ok(content);
        }
        if (p.equals("/api/event")) {
            return ok(events(app, null));
        }
        if (p.equals("/api/event/code")) {
            return ok(events(app, r.get("code") == null ? "" : r.get("code")));
        }
        if ((m = match(p, "/api/notification/check(?:/([^/]+))?")) != null) {
            JsonObject event = m[0] == null ? null : find(app, "events", "id", m[0]);
            return m[0] != null && event == null ? fail(404, "Unknown event.") : checkNotifications(app, r, event);
        }
        if (p.equals("/api/attendee/create")) {
            return register(app, r);
        }
        if (p.equals("/api/attendee/resend-activation")) {
            JsonObject a = find(app, "attendees", "email", r.get("email"));
            if (a == null) {
                return fail(404, "There is no account with this e-mail address.");
            }
            if (num(a, "status") != 2) {
                return fail(400, "This account is already active.");
            }
            return ok(null);
        }
        if (p.equals("/api/attendee/other-service-login")) {
            return otherServiceLogin(app, r);
        }
        if (p.equals("/api/comment/can-process-and-upload-video")) {
            JsonObject limits = app.getAsJsonObject("limits");
            if (parseLong(r.get("size")) > num(limits, "video_max_size_bytes")) {
                return fail(413, "The video is too big: at most " + num(limits, "video_max_size_bytes") / 1000000 + " MB.");
            }
            if (parseLong(r.get("duration")) > num(limits, "video_max_duration_seconds")) {
                return fail(413, "The video is too long: at most " + num(limits, "video_max_duration_seconds") + " seconds.");
            }
            return ok(null);
        }
        if ((m = match(p, "/api/(sync/sync|sync/check|attendee/list|event/attend|event/unattend|comment)/([^/]+)(/list|/create)?")) != null) {
            JsonObject event = find(app, "events", "id", m[1]);
            if (event == null) {
                return fail(404, "Unknown event.");
            }
            switch (m[0] + (m[2] == null ? "" : m[2])) {
                case "sync/sync":
                    return sync(app, event, me);
                case "sync/check":
                    return ok(obj("version", event.get("version")));
                case "attendee/list":
                    return ok(attendeesOf(app, event));
                case "comment/list":
                    return commentList(event, r.get("agenda_id"));
                case "comment/create":
                    return me == null ? fail(403, "Sign in to comment.") : commentCreate(app, event, me, r);
                case "event/attend":
                case "event/unattend":
                    if (me == null) {
                        return fail(403, "Sign in first.");
                    }
                    JsonArray assist = arr(me, "events_to_assist");
                    assist.remove(event.get("id"));
                    if (m[0].equals("event/attend")) {
                        assist.add(event.get("id"));
                    }
                    event.addProperty("version", num(event, "version") + 1);
                    return ok(own(app, me));
                default:
                    break;
            }
        }
        if (me == null) {
            return fail(403, "Sign in first.");
        }
        switch (p) {
            case "/api/attendee/profile":
                return ok(own(app, me));
            case "/api/attendee/profile/update":
                String email = r.get("attendee[email]");
                JsonObject other = email == null ? null : find(app, "attendees", "email", email);
                if (other != null && other != me) {
                    return fail(409, "There is already an account with this e-mail address.");
                }
                applyProfile(me, r);
                changed(app, me);
                return ok(own(app, me));
            case "/api/attendee/change-password":
                if (!java.util.Objects.equals(r.get("current_password"), str(me, "password"))) {
                    return fail(400, "The current password is not correct.");
                }
                if (blank(r.get("new_password"))) {
                    return fail(400, "The new password is empty.");
                }
                me.addProperty("password", r.get("new_password"));
                me.addProperty("force_to_change_password", false);
                return ok(null);
            case "/api/attendee/logout":
                tokens.remove(r.bearer);
                return ok(null);
            case "/api/message/create":
                if (!bool(config, "allow_messages")) {
                    return fail(403, "Messages are not enabled.");
                }
                if (find(app, "attendees", "id", r.get("attendee_id")) == null) {
                    return fail(404, "Unknown attendee.");
                }
                if (blank(r.get("message"))) {
                    return fail(400, "The message is empty.");
                }
                JsonObject message = obj("id", "msg-" + nextId++, "event_id", r.get("event_id"), "from", str(me, "id"),
                        "to", r.get("attendee_id"), "message", r.get("message"), "created_at", now());
                arr(app, "messages").add(message);
                return ok(message);
            default:
                return Reply.json(404, obj("error", "no such route"));
        }
    }

    /* ---------- app config ---------- */

    private Reply privateConfig(Req r) {
        JsonObject app = null;
        if (r.get("app-name") != null) {
            app = apps.get(r.get("app-name"));
        } else {
            for (JsonObject a : apps.values()) {
                if (r.get("app-container-code") != null && r.get("app-container-code").equalsIgnoreCase(str(a.getAsJsonObject("private"), "container_code"))) {
                    app = a;
                }
            }
        }
        if (app == null) {
            return Reply.json(404, obj("error", "app not found"));
        }
        JsonObject out = obj("name", name(app), "has_linkedin_integration", String.valueOf(bool(app.getAsJsonObject("config"), "has_linkedin_integration")));
        for (String key : new String[]{"oauth_client_id", "oauth_client_secret", "flurry_key_android", "linkedin_client_id", "linkedin_client_secret"}) {
            out.add(key, app.getAsJsonObject("private").get(key));
        }
        for (String key : new String[]{"id", "title", "splash"}) {
            out.add(key, app.getAsJsonObject("config").get(key));
        }
        return Reply.json(200, out);
    }

    /** The app's events, or those whose code is the given one. */
    private JsonArray events(JsonObject app, String code) {
        JsonArray result = new JsonArray();
        for (JsonElement e : app.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            if (code == null || code.equalsIgnoreCase(str(event, "code"))) {
                result.add(eventOut(event));
            }
        }
        return result;
    }

    private static JsonObject eventOut(JsonObject event) {
        JsonObject out = new JsonObject();
        for (String key : EVENT_KEYS) {
            out.add(key, event.get(key));
        }
        return out;
    }

    /* ---------- OAuth ---------- */

    private Reply token(JsonObject app, Req r) throws Exception {
        JsonObject pc = app.getAsJsonObject("private");
        if (!str(pc, "oauth_client_id").equals(r.get("client_id")) || !str(pc, "oauth_client_secret").equals(r.get("client_secret"))) {
            return tokenError(401, "invalid_client", "The client credentials are invalid.");
        }
        String grant = String.valueOf(r.get("grant_type"));
        String user = null;
        if (grant.equals("password")) {
            JsonObject a = find(app, "attendees", "email", r.get("username"));
            if (a == null || str(a, "password") == null || !str(a, "password").equals(r.get("password"))) {
                return tokenError(400, "invalid_grant", "Invalid username and password combination.");
            }
            if (num(a, "status") == 2) {
                return tokenError(400, "invalid_grant", "The account has not been activated yet.");
            }
            if (bool(app.getAsJsonObject("config"), "has_app_password") && !str(pc, "app_password").equals(r.get("global_password"))) {
                return tokenError(400, "invalid_grant", "The app password is not correct.");
            }
            a.addProperty("has_logged", true);
            user = str(a, "id");
        } else if (grant.equals(OTHER_SERVICE_GRANT)) {
            JsonObject a = find(app, "attendees", "id", r.get("attendee_id"));
            String serviceId = a == null || r.get("external_type") == null ? null : str(child(a, "other_services"), r.get("external_type"));
            if (serviceId == null || !sha1(serviceId + str(pc, "hash_salt")).equals(r.get("hash"))) {
                return tokenError(400, "invalid_grant", "The other service credentials are invalid.");
            }
            a.addProperty("has_logged", true);
            user = str(a, "id");
        } else if (!grant.equals("client_credentials")) {
            return tokenError(400, "unsupported_grant_type", "Unknown grant type.");
        }
        String accessToken = randomToken();
        tokens.put(accessToken, new String[]{name(app), user, String.valueOf(System.currentTimeMillis() + TOKEN_SECONDS * 1000L)});
        return Reply.json(200, obj("access_token", accessToken, "token_type", "bearer", "expires_in", TOKEN_SECONDS,
                "refresh_token", randomToken()));
    }

    private static Reply tokenError(int code, String error, String description) {
        return Reply.json(code, obj("error", error, "error_description", description));
    }

    private Reply connectorToken(JsonObject app, Req r) {
        JsonObject user = find(app, "connector_users", "username", r.get("username"));
        if (user == null || !str(user, "password").equals(r.get("password"))) {
            return Reply.json(401, obj("error", "invalid credentials"));
        }
        String accessToken = randomToken();
        connectorTokens.put(accessToken, str(user, "id"));
        return Reply.json(200, obj("access_token", accessToken));
    }

    /**
     * The attendee of a LinkedIn or connector identity (found by the id on the service, else by
     * e-mail, else created), marked external; the app then signs in with the other-service grant.
     */
    private Reply otherServiceLogin(JsonObject app, Req r) {
        String type = String.valueOf(r.get("type"));
        JsonObject info = JsonParser.parseString(String.valueOf(r.get("response1"))).getAsJsonObject();
        String serviceId = str(info, "id");
        String email;
        String name;
        if (type.equals("linkedin")) {
            name = (localized(info, "firstName") + " " + localized(info, "lastName")).trim();
            JsonObject mail = JsonParser.parseString(String.valueOf(r.get("response2"))).getAsJsonObject();
            email = str(mail.getAsJsonArray("elements").get(0).getAsJsonObject().getAsJsonObject("handle~"), "emailAddress");
        } else if (type.equals("connector")) {
            if (find(app, "connector_users", "id", serviceId) == null) {
                return fail(401, "Unknown connector user.");
            }
            name = str(info, "name");
            email = str(info, "email");
        } else {
            return fail(400, "Unknown service.");
        }
        JsonObject attendee = null;
        for (JsonElement e : app.getAsJsonArray("attendees")) {
            if (serviceId.equals(str(child(e.getAsJsonObject(), "other_services"), type))) {
                attendee = e.getAsJsonObject();
            }
        }
        if (attendee == null) {
            attendee = find(app, "attendees", "email", email);
        }
        if (attendee == null) {
            attendee = obj("id", "att-" + nextId++, "name", name, "email", email, "status", 1, "updated_at", now());
            arr(app, "attendees").add(attendee);
        }
        child(attendee, "other_services").addProperty(type, serviceId);
        attendee.addProperty("is_external", true);
        return ok(own(app, attendee));
    }

    /* ---------- attendees ---------- */

    private Reply register(JsonObject app, Req r) throws Exception {
        JsonObject config = app.getAsJsonObject("config");
        if (!bool(config, "allow_user_registration")) {
            return fail(403, "Registration is closed.");
        }
        for (JsonElement f : config.getAsJsonArray("attendee_form_fields")) {
            JsonObject field = f.getAsJsonObject();
            if (bool(field, "required") && blank(formValue(r, str(field, "field_name")))) {
                return fail(400, str(field, "title") + ": this field is required.");
            }
        }
        String email = r.get("attendee[email]");
        if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(400, "The e-mail address is not valid.");
        }
        if (find(app, "attendees", "email", email) != null) {
            return fail(409, "There is already an account with this e-mail address.");
        }
        int status = bool(config, "registration_needs_email_validation") ? 2 : 1;
        JsonObject attendee = obj("id", "att-" + nextId++, "status", status, "is_external", false);
        applyProfile(attendee, r);
        if (bool(config, "users_attend_to_event_when_registering")) {
            for (JsonElement e : app.getAsJsonArray("events")) {
                arr(attendee, "events_to_assist").add(e.getAsJsonObject().get("id"));
            }
        }
        arr(app, "attendees").add(attendee);
        changed(app, attendee);
        return ok(obj("status", status, "id", str(attendee, "id")));
    }

    /** The value a registration sent for a form field (a social net's url for its type). */
    private static String formValue(Req r, String field) {
        for (int i = 1; r.get("attendee[social_nets][" + i + "][type]") != null; i++) {
            if (r.get("attendee[social_nets][" + i + "][type]").equals(field)) {
                return r.get("attendee[social_nets][" + i + "][url]");
            }
        }
        return r.get("attendee[" + field + "]");
    }

    /** Copies the attendee[...] parameters that were sent onto the attendee. */
    private void applyProfile(JsonObject attendee, Req r) {
        for (String field : PROFILE_FIELDS) {
            if (r.get("attendee[" + field + "]") != null) {
                attendee.addProperty(field, r.get("attendee[" + field + "]"));
            }
        }
        String photo = r.get("attendee[photo][data]");
        if (photo != null) {
            String type = String.valueOf(r.get("attendee[photo][mime_type]"));
            String url = server.putFile("u/" + nextId++ + "/photo." + type.substring(type.indexOf('/') + 1),
                    Base64.getMimeDecoder().decode(photo), type);
            attendee.add("photo", photo(url));
        }
        JsonArray nets = arr(attendee, "social_nets");
        for (int i = 1; r.get("attendee[social_nets][" + i + "][type]") != null; i++) {
            String type = r.get("attendee[social_nets][" + i + "][type]");
            String url = r.get("attendee[social_nets][" + i + "][url]");
            if (url == null) {
                continue;
            }
            for (int j = nets.size() - 1; j >= 0; j--) {
                if (type.equals(str(nets.get(j).getAsJsonObject(), "icon"))) {
                    nets.remove(j);
                }
            }
            if (!blank(url)) {
                nets.add(obj("icon", type, "url", url));
            }
        }
        attendee.addProperty("updated_at", now());
    }

    /** The events the attendee attends have new data: their version goes up. */
    private static void changed(JsonObject app, JsonObject attendee) {
        for (JsonElement id : arr(attendee, "events_to_assist")) {
            JsonObject event = find(app, "events", "id", id.getAsString());
            if (event != null) {
                event.addProperty("version", num(event, "version") + 1);
            }
        }
    }

    private static JsonArray attendeesOf(JsonObject app, JsonObject event) {
        JsonArray result = new JsonArray();
        for (JsonElement e : app.getAsJsonArray("attendees")) {
            JsonObject a = e.getAsJsonObject();
            if (arr(a, "events_to_assist").contains(event.get("id")) && num(a, "status") == 1) {
                result.add(attendeeOut(a, OWN_KEYS));
            }
        }
        return result;
    }

    /** The signed-in attendee as it sees itself, with its meeting page URLs when the app has meetings. */
    private JsonObject own(JsonObject app, JsonObject attendee) {
        JsonObject out = attendeeOut(attendee);
        out.addProperty("is_external", bool(attendee, "is_external"));
        out.addProperty("force_to_change_password", bool(attendee, "force_to_change_password"));
        if (hasSection(app, "meetings")) {
            String meetings = server.base + "/" + name(app) + "/meetings/" + str(attendee, "id");
            out.addProperty("towerplane_attendee_manage_meetings_url", meetings);
            out.addProperty("towerplane_attendee_ask_for_meeting_url", meetings + "/ask/%ATTENDEE-ID%");
            out.addProperty("towerplane_attendee_info_for_meeting_url", meetings + "/info/%ATTENDEE-ID%");
        }
        return out;
    }

    /** The attendee without password, status and the given keys; its lists always present. */
    private static JsonObject attendeeOut(JsonObject attendee, String... keys) {
        for (String key : LIST_KEYS) {
            arr(attendee, key);
        }
        JsonObject out = without(attendee, keys);
        out.remove("password");
        out.remove("status");
        return out;
    }

    private static boolean hasSection(JsonObject app, String type) {
        for (JsonElement e : app.getAsJsonArray("events")) {
            if (find(e.getAsJsonObject(), "sections", "type", type) != null) {
                return true;
            }
        }
        return false;
    }

    /* ---------- event data ---------- */

    private Reply sync(JsonObject app, JsonObject event, JsonObject me) {
        if (bool(event, "syn_logged") && me == null) {
            return fail(403, "Sign in to download this event.");
        }
        JsonObject data = new JsonObject();
        data.add("event", eventOut(event));
        for (String key : SYNC_LISTS) {
            data.add(key, arr(event, key));
        }
        data.add("attendees", attendeesOf(app, event));
        data.add("notifications", sent(arr(event, "notifications"), Long.MIN_VALUE));
        return ok(obj("data", data));
    }

    /**
     * Notifications sent after last_check. The app shifts last_check from Europe/Madrid to the
     * event's (or app's) time zone; that shift is undone first.
     */
    private static Reply checkNotifications(JsonObject app, Req r, JsonObject event) {
        long last = parseLong(r.get("last_check")) * 1000;
        String zone = str(event != null ? event : app.getAsJsonObject("config"), "timezone");
        if (zone != null) {
            last += TimeZone.getTimeZone("Europe/Madrid").getOffset(last) - TimeZone.getTimeZone(zone).getOffset(last);
        }
        JsonArray source = event != null ? arr(event, "notifications") : arr(app, "notifications");
        return ok(obj("notifications", sent(source, last / 1000)));
    }

    private static JsonArray sent(JsonArray notifications, long after) {
        JsonArray result = new JsonArray();
        for (JsonElement n : notifications) {
            long date = num(n.getAsJsonObject(), "date_send");
            if (date > after && date <= now()) {
                result.add(n);
            }
        }
        return result;
    }

    /* ---------- comments ---------- */

    private static Reply commentList(JsonObject event, String agendaId) {
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement e : arr(event, "comments")) {
            JsonObject c = e.getAsJsonObject();
            if (String.valueOf(agendaId).equals(String.valueOf(str(c, "agenda_id")))) {
                comments.add(c);
            }
        }
        comments.sort(Comparator.comparingLong((JsonObject c) -> num(c, "created_at")).reversed());
        return ok(comments);
    }

    private Reply commentCreate(JsonObject app, JsonObject event, JsonObject me, Req r) {
        String agendaId = r.get("agenda_id");
        if (agendaId != null) {
            JsonObject item = find(event, "agenda_items", "id", agendaId);
            if (item == null || !bool(item, "allow_comments")) {
                return fail(403, "Comments are not allowed here.");
            }
        }
        if (blank(r.get("body")) && r.parts.isEmpty()) {
            return fail(400, "The comment is empty.");
        }
        long max = num(app.getAsJsonObject("config"), "comment_wall_document_max_size_bytes");
        Part file = r.parts.get("file");
        if (file != null && max > 0 && file.data.length > max) {
            return fail(413, "The file is too big.");
        }
        String id = "cm-" + nextId++;
        JsonObject comment = obj("id", id, "body", r.get("body"), "agenda_id", agendaId, "thread_id", r.get("thread_id"),
                "response_id", r.get("response_id"), "created_at", now(), "author", obj("id", str(me, "id"), "name", str(me, "name")));
        for (String kind : new String[]{"image", "file", "video"}) {
            Part part = r.parts.get(kind);
            if (part != null) {
                String url = server.putFile("u/" + id + "/" + part.filename, part.data, part.type);
                int dot = part.filename.lastIndexOf('.');
                comment.add(kind, obj("url", url, "filename", part.filename, "size_bytes", part.data.length,
                        "extension", dot < 0 ? null : part.filename.substring(dot + 1), "url_thumbnail", null));
            } else {
                comment.add(kind, null);
            }
        }
        arr(event, "comments").add(comment);
        return ok(comment);
    }

    /* ---------- meeting pages (manage page, ask page with its form, meeting count) ---------- */

    private Reply meetings(JsonObject app, Req r, String meId, String action, String otherId) {
        JsonObject me = find(app, "attendees", "id", meId);
        JsonObject other = find(app, "attendees", "id", otherId);
        int total = 0;
        StringBuilder list = new StringBuilder();
        for (JsonElement e : arr(app, "meetings")) {
            JsonObject m = e.getAsJsonObject();
            String with = meId.equals(str(m, "from")) ? str(m, "to") : meId.equals(str(m, "to")) ? str(m, "from") : null;
            if (with != null && with.equals(otherId)) {
                total++;
            }
            if (with != null) {
                list.append("<li>").append(esc(str(find(app, "attendees", "id", with), "name"))).append(": ")
                        .append(esc(str(m, "when"))).append(", ").append(esc(str(m, "message"))).append("</li>");
            }
        }
        if ("info".equals(action)) {
            return Reply.json(200, new Object[]{obj("Error", me == null || other == null ? 1 : 0, "Total", total)});
        }
        if (me == null || "ask".equals(action) && other == null) {
            return Reply.html("<p>Unknown attendee.</p>");
        }
        if (action == null) {
            return Reply.html("<h1>Meetings of " + esc(str(me, "name")) + "</h1><ul>" + list + "</ul>");
        }
        if (r.method.equals("POST")) {
            arr(app, "meetings").add(obj("id", "m-" + nextId++, "from", meId, "to", otherId, "when", r.get("when"), "message", r.get("message")));
            return Reply.html("<p>Meeting requested with " + esc(str(other, "name")) + ".</p>");
        }
        return Reply.html("<h1>Meeting with " + esc(str(other, "name")) + "</h1><form method=\"post\"><input name=\"when\">"
                + "<input name=\"message\"><button type=\"submit\">Request</button></form>");
    }

    /* ---------- helpers ---------- */

    private static Reply ok(Object content) {
        return Reply.json(200, obj("status", obj("code", 200, "message", null), "content", content));
    }

    /** An error the app shows: HTTP 200, the status code and message in the envelope. */
    private static Reply fail(int code, String message) {
        return Reply.json(200, obj("status", obj("code", code, "message", message), "content", null));
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], ApiServer.GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static String name(JsonObject app) {
        return str(app.getAsJsonObject("private"), "name");
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    /** The array under key, created when missing. */
    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** The object under key, created when missing. */
    private static JsonObject child(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    /** The object of the list whose key has this value (e-mail addresses compared ignoring case). */
    private static JsonObject find(JsonObject parent, String list, String key, String value) {
        for (JsonElement e : arr(parent, list)) {
            String v = str(e.getAsJsonObject(), key);
            if (v != null && (key.equals("email") ? v.equalsIgnoreCase(value) : v.equals(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    /** The groups of the regex when the whole text matches it, else null. */
    private static String[] match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = m.group(i + 1);
        }
        return groups;
    }

    /** A LinkedIn multi-locale name ({"localized":{"en_US":"Ana"}}) in its first locale. */
    private static String localized(JsonObject info, String key) {
        if (!info.has(key) || !info.get(key).isJsonObject()) {
            return "";
        }
        JsonObject values = info.getAsJsonObject(key).getAsJsonObject("localized");
        return values == null || values.size() == 0 ? "" : values.entrySet().iterator().next().getValue().getAsString();
    }

    /** A photo URL as the photo object of the app (one URL for every size). */
    private static JsonObject photo(String url) {
        return obj("detail_big", url, "detail_carousel", url, "detail_medium", url, "detail_medium_rect", url,
                "detail_small", url, "list", url, "list_uncropped", url, "real", url);
    }

    /** Data file shorthand: a "photo" or map "image" given as a URL becomes a photo object. */
    private static void expandPhotos(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                expandPhotos(item);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if ((entry.getKey().equals("photo") || entry.getKey().equals("image")) && entry.getValue().isJsonPrimitive()) {
                    entry.setValue(photo(entry.getValue().getAsString()));
                } else {
                    expandPhotos(entry.getValue());
                }
            }
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String sha1(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
