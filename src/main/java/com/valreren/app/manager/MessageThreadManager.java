/*
 * Keeps the message and message-thread repositories it is given, and counts unread messages with
 * an OrmLite count query on the message DAO.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;

import java.sql.SQLException;

public class MessageThreadManager extends BaseManager {

    protected MessageThreadRepository messageThreadRepository;
    protected MessageRepository messageRepository;

    public MessageThreadManager(Context context, MessageThreadRepository messageThreadRepository, MessageRepository messageRepository) {
        super(context);
        this.messageThreadRepository = messageThreadRepository;
        this.messageRepository = messageRepository;
    }

    /**
     * Private messages not read yet (badge of the messages section).
     */
    public int getMessagesNotReadNb() {
        try {
            // countOf runs a SELECT COUNT over rows whose read column is false and returns a long,
            // which is narrowed to int; an SQLException is rethrown unchecked.
            return (int) messageRepository.getDao().queryBuilder().where().eq("read", false).countOf();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
