/*
 * Shows notifications in a list split into an unread group and a read group, each under a header
 * row. setItems hands the raw list to groupNotifications, which refreshes each item's read flag
 * from the notification manager and rebuilds the adapter's items with Header objects inserted.
 * getItemViewType then tells headers from notifications, and getView inflates or recycles a row of
 * the matching type and binds it.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.Notification;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends BaseListAdapter
{
    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, because the list view sorts its
     * recycled views by them.
     */
    private final static int TYPE_HEADER = 0; 
    private final static int TYPE_NOTIFICATION = 1; 
    LayoutInflater inflater;
    
    public NotificationListAdapter(Context context) {
        super(context);
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
    }

    /**
     * Caches the row's child views in the row's tag. A header row fills only header, and a
     * notification row fills title, date and status, so the fields read must follow the row's
     * type.
     */
    static class ViewHolder 
    { 
        TextView header;
        ImageView status; 
        TextView title;
        TextView date;
    } 
    
    private void groupNotifications(List<?> items)
    {
        List<Object> newItems = new ArrayList<Object>();
        List<Object> read = new ArrayList<Object>();
        List<Object> notRead = new ArrayList<Object>();
        
        for (Object item: items) 
        {
            Notification notification = (Notification) item;
            // The stored read flag is overwritten with the notification manager's current answer
            // before sorting, so a notification read since the last load moves to the read group.
            // Each item must be a Notification or this cast fails.
            notification.isRead = valrerenContext.getNotificationManager().isRead(notification);
            
            if(notification.isRead)
                read.add(item);
            else
                notRead.add(item);
        }
        
        // Unread comes first, and a header is added only for a non-empty group. Three
        // notifications with one read give [unread header, n1, n2, read header, n3], and an empty
        // input gives an empty list with no headers. Order inside each group follows the input.
        if(notRead.size() > 0)
        {
            newItems.add(new Header(context.getString(R.string.unread)));
            for (Object item: notRead)
                newItems.add(item);
        }
        
        if(read.size() > 0)
        {
            newItems.add(new Header(context.getString(R.string.read)));
            for (Object item: read) 
                newItems.add(item);
        }
        
        this.items = newItems;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);

        if(o instanceof Header) {
            return TYPE_HEADER;
        }

        return TYPE_NOTIFICATION;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder viewHolder;
        int type = getItemViewType(position);
        System.out.println("getView " + position + " " + convertView + " type = " + type);
        if(convertView==null) {
            viewHolder = new ViewHolder();
            switch (type) {
                case TYPE_HEADER:
                    // The list view hands back a convertView only for the same view type, so a
                    // recycled header view is not bound as a notification. The header background
                    // is set once here at inflation, not on each bind.
                    convertView = inflater.inflate(R.layout.list_item_notification_header, null);
                    viewHolder.header = (TextView)convertView.findViewById(R.id.title);
                    viewHolder.header.setBackgroundColor(Color.parseColor(ColorFaker.list_header_notification_background()));
                    break;
                case TYPE_NOTIFICATION:
                    convertView = inflater.inflate(R.layout.part_message_thread_list_item, null);
                    viewHolder.title = (TextView)convertView.findViewById(R.id.createdBy);
                    viewHolder.date = (TextView)convertView.findViewById(R.id.lastmessage);
                    viewHolder.status = (ImageView)convertView.findViewById(R.id.status);
                    // The notification row reuses the message-thread layout; its separate date
                    // view is hidden because the date goes into the lastmessage view.
                    convertView.findViewById(R.id.lastMessageDate).setVisibility(View.GONE);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        if(type == TYPE_NOTIFICATION) {
            Notification notification = (Notification) getItem(position);
            viewHolder.title.setText(notification.title);
            viewHolder.date.setText(DateHelper.formatDate(context, notification.dateSend, "MMMM dd, y kk:mm", false));
            // Both states show the same bullet icon; only the tint differs, taken from a color
            // resource when read and from the ColorFaker value when unread.
            if(notification.isRead) {
                viewHolder.status.setImageResource(R.drawable.ic_bullet_icon);
                Tools.applyColor(viewHolder.status, context.getResources().getColor(R.color.color_read));
            }
            else {
                viewHolder.status.setImageResource(R.drawable.ic_bullet_icon);
                Tools.applyColor(viewHolder.status, Color.parseColor(ColorFaker.color_unread()));
            }
        } else {
            viewHolder.header.setText(((Header)getItem(position)).getTitle());
        }
        
        return convertView;
    }

    @Override
    public void setItems(List<?> items)
    {
        groupNotifications(items);
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
