package com.valreren.app.helper;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /**
     * The date in the pattern, in the language of the context's configuration. eventTimeZone:
     * in the current event's time zone (when it has one) instead of the device's.
     */
    public static String formatDate(Context context, Date date, String pattern, boolean eventTimeZone) {
        return format(date, pattern, context.getResources().getConfiguration().locale, eventTimeZone);
    }

    /**
     * As formatDate, in the default locale.
     */
    public static String formatDate2(Date date, String pattern, boolean eventTimeZone) {
        return format(date, pattern, Locale.getDefault(), eventTimeZone);
    }

    private static String format(Date date, String pattern, Locale locale, boolean eventTimeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        if (eventTimeZone) {
            format.setTimeZone(getEventTimeZone());
        }
        return format.format(date);
    }

    /**
     * Time zone of the current event, else the device's.
     */
    public static TimeZone getEventTimeZone() {
        AppEvent appEvent = ValrerenContext.getInstance().getCurrentAppEvent();
        if (appEvent != null && appEvent.timezone != null) {
            return TimeZone.getTimeZone(appEvent.timezone);
        }
        return TimeZone.getDefault();
    }
}
