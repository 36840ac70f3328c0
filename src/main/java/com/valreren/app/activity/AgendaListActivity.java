/*
 * Lists the current event's agenda items read from the local database, takes its title from the
 * section, and shows an empty view when there are none.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Section;
import com.valreren.app.utils.PartUtil;

import java.util.ArrayList;

/**
 * The current event's agenda items; a tapped item opens its detail (PartUtil handles the tap).
 */
public class AgendaListActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.h5b_activity_agenda_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Section section = getSection();
        // Without a section the title from the base class stays.
        if (section != null) {
            setTitle(section.name);
        }

        // Items are read for the current event's id only; the ArrayList copy is what gets rendered
        // and then checked for emptiness.
        ArrayList<AgendaItem> agendaItems = new ArrayList<AgendaItem>(valrerenContext.getDatabaseManager()
                .getAgendaItemRepository().getAllByEvent(valrerenContext.getCurrentAppEvent().id));

        ViewGroup agendaList = (ViewGroup) findViewById(R.id.h5b_agenda_list);
        PartUtil.populateAgendas(this, agendaList, agendaList, agendaItems, false);

        if (agendaItems.isEmpty()) {
            // h5b_empty is only ever made visible here, so with items it keeps its layout
            // visibility.
            findViewById(R.id.h5b_empty).setVisibility(View.VISIBLE);
        }
    }
}
