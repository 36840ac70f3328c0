package com.valreren.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.AttendeeListFragment;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Section;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.ImageDownloader;

/**
 * Attendee rows (photo, name, company and title) over the attendee list cursor. Items are
 * Attendee objects read from the cursor row; rows can be selected for the favourites.
 */
public class AttendeeListAdapter extends CursorAdapter implements SelectableListAdapterInterface {

    private final ValrerenContext valrerenContext = ValrerenContext.getInstance();
    private final FavouriteSelection selection = new FavouriteSelection(Section.TYPE_ATTENDEES);
    /**
     * The ordering of the current cursor (AttendeeListFragment.ATTENDEE_LIST_FILTER_TYPE_*).
     */
    private int filterType = AttendeeListFragment.ATTENDEE_LIST_FILTER_TYPE_NAME;

    public AttendeeListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    /**
     * Swaps in a cursor ordered by filterType; ordered by company, the rows show the company
     * first.
     */
    public void changeCursor(Cursor cursor, Integer filterType) {
        this.filterType = filterType;
        changeCursor(cursor);
    }

    @Override
    public Attendee getItem(int position) {
        Cursor cursor = (Cursor) super.getItem(position);
        if (cursor == null) {
            return null;
        }
        return readAttendee(cursor);
    }

    private static Attendee readAttendee(Cursor cursor) {
        Attendee attendee = new Attendee();
        attendee.parseFromCursor(cursor);
        return attendee;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_type_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Attendee attendee = readAttendee(cursor);

        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        String subtitle;
        if (filterType == AttendeeListFragment.ATTENDEE_LIST_FILTER_TYPE_COMPANY) {
            subtitle = attendee.company != null ? attendee.company : "";
            if (attendee.title != null && attendee.title.length() > 0) {
                subtitle = subtitle.length() > 0 ? subtitle + " - " + attendee.title : attendee.title;
            }
        } else {
            subtitle = attendee.title != null ? attendee.title : "";
            if (attendee.company != null) {
                subtitle = subtitle.length() > 0 ? subtitle + " - " + attendee.company : attendee.company;
            }
        }
        nameView.setText(attendee.name);
        titleView.setText(subtitle);
        titleView.setVisibility(subtitle.length() > 0 ? View.VISIBLE : View.GONE);

        ImageView photoView = (ImageView) view.findViewById(R.id.photoList);
        photoView.setImageDrawable(null);
        new ImageDownloader().download(attendee.getPhotoObject().list, photoView,
                valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());

        view.setBackgroundColor(selection.isSelected(attendee.id) ? FavouriteSelection.SELECTED_ROW_COLOR : Color.TRANSPARENT);
    }

    @Override
    public void addSelectedToFavourite() {
        selection.addToFavourites();
    }

    @Override
    public void removeSelectedToFavourite() {
        selection.removeFromFavourites();
    }

    @Override
    public void selectItemCabHasMapClear() {
        selection.clear();
    }

    @Override
    public void toggleSelectItemCab(IdInterface item) {
        selection.toggle(item);
    }

    @Override
    public int getCountSelected() {
        return selection.count();
    }
}
