/*
 * Message table access with only the generic create, update, find, delete and transaction calls of
 * BaseRepository.
 */
package com.valreren.app.repository;

import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.model.Message;

/**
 * Private messages of the signed-in attendee.
 */
public class MessageRepository extends BaseRepository<Message> {

    public MessageRepository(AppDatabaseHelper helper) {
        super(helper, Message.class);
    }
}
