package com.valreren.app.service;

import android.content.Intent;

/**
 * The push-notification data carried in an Intent's extras: the event it belongs to (null for the
 * whole app) and the kind of item (1 = message, 2 = notification; 0 = none).
 */
public class Notification {

	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_NOTIFICATION = 2;

	public static final String EXTRA_EVENT_ID = "com.valreren.app.service.Notification.EVENT_ID";
	public static final String EXTRA_ITEM_TYPE = "com.valreren.app.service.Notification.ITEM_TYPE";

	public String eventId;
	private int itemType;

	public static Notification getNotificationFromIntent(Intent intent) {
		Notification notification = new Notification();
		if (intent != null) {
			notification.eventId = intent.getStringExtra(EXTRA_EVENT_ID);
			notification.itemType = intent.getIntExtra(EXTRA_ITEM_TYPE, 0);
		}
		return notification;
	}

	public static void removeExtras(Intent intent) {
		intent.removeExtra(EXTRA_EVENT_ID);
		intent.removeExtra(EXTRA_ITEM_TYPE);
	}

	public boolean isEmpty() {
		return itemType == 0;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void populateIntent(Intent intent) {
		intent.putExtra(EXTRA_EVENT_ID, eventId);
		intent.putExtra(EXTRA_ITEM_TYPE, itemType);
	}
}
