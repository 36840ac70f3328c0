package com.valreren.app.parser;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * Static readers shared by the models: one set for database cursors, one for the maps Gson builds
 * from the server's JSON. Server dates are epoch seconds; stored dates are epoch milliseconds.
 */
public class BaseParser {

    private static final Gson GSON = new Gson();

    /*-------------------- Cursor (a missing column reads as SQL NULL) --------------------*/

    public static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    /**
     * A JSON text column; NULL gives the JSON text "null", as the parse methods store it.
     */
    public static String getValueJson(Cursor c, String column) {
        String value = getString(c, column);
        return value == null ? "null" : value;
    }

    public static Boolean getBoolean(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getInt(index) != 0;
    }

    public static Date getDateValue(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : new Date(c.getLong(index));
    }

    /*-------------------- Gson maps (LinkedTreeMap) --------------------*/

    /**
     * The value under key, or null when values is not a map or has no such key.
     */
    public static Object getValue(Object values, String key) {
        return values instanceof Map ? ((Map) values).get(key) : null;
    }

    /**
     * The value under key written back as JSON text ("null" when missing).
     */
    public static String getValueJson(Object values, String key) {
        return GSON.toJson(getValue(values, key));
    }

    public static Date getDateValue(Object values, String key) {
        return toDate(getValue(values, key));
    }

    public static Boolean getBoolean(Object values, String key) {
        Object value = getValue(values, key);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return value.equals("1") || Boolean.parseBoolean((String) value);
        }
        return (Boolean) value;
    }

    public static Integer getIntValue(Object values, String key) {
        Object value = getValue(values, key);
        if (value instanceof String) {
            return Integer.valueOf((String) value);
        }
        return value == null ? null : ((Number) value).intValue();
    }

    /**
     * Epoch seconds, as a number or a numeric string, to a Date.
     */
    private static Date toDate(Object value) {
        if (value instanceof String) {
            value = Double.valueOf((String) value);
        }
        return value == null ? null : new Date((long) (((Number) value).doubleValue() * 1000));
    }

    /*-------------------- Gson field adapters for the models --------------------*/

    /**
     * Keeps any JSON value (object, array...) of a field as its JSON text, so it can be stored in
     * a text column; a JSON string is taken as already being that text.
     */
    public static class JsonText extends TypeAdapter<String> {

        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.jsonValue(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.STRING) {
                return in.nextString();
            }
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return JsonParser.parseReader(in).toString();
        }
    }

    /**
     * Dates sent by the server as epoch seconds.
     */
    public static class EpochSeconds extends TypeAdapter<Date> {

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getTime() / 1000);
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return toDate(in.nextString());
        }
    }
}
