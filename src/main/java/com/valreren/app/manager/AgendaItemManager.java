package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;

public class AgendaItemManager extends BaseManager {

    public AgendaItemManager(Context context) {
        super(context);
    }

    /**
     * "10:00 - 11:30" in the event's time zone; just the start when the item has no end.
     */
    public String getHoursRange(AgendaItem agendaItem) {
        String from = DateHelper.formatDate2(agendaItem.dateFrom, "HH:mm", true);
        if (agendaItem.dateTo == null) {
            return from;
        }
        return from + " - " + DateHelper.formatDate2(agendaItem.dateTo, "HH:mm", true);
    }
}
