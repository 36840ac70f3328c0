package com.valreren.app.activity;

/**
 * The event's comment wall (the comments_wall section): the wall without an agenda item, whose
 * unread count is the dashboard badge.
 */
public class CommentChannelActivity extends CommentsWallActivity {

    @Override
    protected boolean feedsUnreadBadge() {
        return true;
    }
}
