package com.valreren.app.utils;

import com.valreren.app.application.ValrerenContext;

import java.util.HashMap;

/**
 * Page and detail view events. There is no analytics SDK: events are only logged, and only when
 * the build has a FLURRY_KEY.
 */
public class FlurryTools {

    public static void pageLogEvent(String name, HashMap<String, String> params) {
        logEvent("page", name, params);
    }

    public static void detailLogEvent(String name, HashMap<String, String> params) {
        logEvent("detail", name, params);
    }

    public static HashMap<String, String> getParams(String objectId, String type, String title, String appEventId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("object_id", objectId);
        params.put("type", type);
        params.put("title", title);
        params.put("app_event_id", appEventId);
        return params;
    }

    private static void logEvent(String kind, String name, HashMap<String, String> params) {
        if (ValrerenContext.getInstance().getFlurryKey() != null) {
            Tools.logMessage("event " + kind + " " + name + " " + params);
        }
    }
}
