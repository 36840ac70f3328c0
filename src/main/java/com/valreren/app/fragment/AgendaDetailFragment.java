/*
 * Builds the detail screen of one agenda item: it loads the item by the fragment's object id, then
 * fills the title, the full weekday, day number and month name followed by the hour range (both in
 * the event's time zone), the HTML description, the linked maps and the comments. A stream button
 * is shown only when the item carries stream markup.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.next.app.section.agenda.StreamActivity;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

/**
 * Shows one agenda item, found by the object id: title, day and hours, description, maps, the
 * comments entry and, when the item has a stream, a button that opens it.
 */
public class AgendaDetailFragment extends ValrerenDetailFragment {

    AgendaItem agendaItem;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.h5b_fragment_agenda_detail, container, false);
        // The result is dereferenced at once, so the object id must name a stored item; the field
        // keeps it for getObjectTitle and the stream click handler.
        agendaItem = valrerenContext.getDatabaseManager().getAgendaItemRepository().findOneById(getObjectId());
        getActivity().setTitle(agendaItem.title);

        ((TextView) rootView.findViewById(R.id.h5b_agenda_title)).setText(agendaItem.title);
        ((TextView) rootView.findViewById(R.id.h5b_agenda_time)).setText(
                DateHelper.formatDate2(agendaItem.dateFrom, "EEEE d LLLL", true) + ", "
                        + valrerenContext.getAgendaItemManager().getHoursRange(agendaItem));
        Tools.populateFromHTML((TextView) rootView.findViewById(R.id.h5b_agenda_description), agendaItem.description);

        // The maps are fetched by the ids the item lists and handed to the base class's
        // populateMaps with the container.
        ArrayList maps = valrerenContext.getDatabaseManager().getMapRepository().findByIds(agendaItem.getMapsIds());
        populateMaps(getActivity(), rootView.findViewById(R.id.h5b_agenda_maps), container, maps, true);

        // Both null and empty stream markup skip this block, so only here is the button made
        // visible and given a click handler.
        if (agendaItem.stream_html != null && agendaItem.stream_html.length() > 0) {
            View streamButton = rootView.findViewById(R.id.h5b_agenda_stream);
            streamButton.setVisibility(View.VISIBLE);
            streamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), StreamActivity.class);
                    intent.putExtra("com.valreren.app.next.app.section.agenda.StreamActivity.AGENDA_ITEM_ID", agendaItem.id);
                    startActivity(intent);
                }
            });
        }

        populateComments(rootView, inflater, agendaItem);

        return rootView;
    }

    @Override
    protected String getSectionType() {
        return "agenda";
    }

    @Override
    protected String getObjectTitle() {
        return agendaItem.title;
    }
}
