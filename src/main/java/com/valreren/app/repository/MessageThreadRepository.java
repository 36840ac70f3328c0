/*
 * Message thread table access that adds nothing to BaseRepository's generic create, update,
 * lookup, delete and transaction calls.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.MessageThread;

/**
 * Private message threads of the signed-in attendee.
 */
public class MessageThreadRepository extends BaseRepository<MessageThread> {

    public MessageThreadRepository(AppDatabaseHelper helper) {
        super(helper, MessageThread.class);
    }
}
