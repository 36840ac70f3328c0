/*
 * Gson target for an attendee list reply: a status code and a list of attendees. Each attendee has
 * profile text, a photo with several URL fields, social links, and loosely typed tags and
 * match-item lists.
 */
package com.valreren.app.parser.gson;

import java.util.ArrayList;

public class AttendeeListParser {

    /*-------------------- CLASS --------------------*/

    public class Attendee {

        public String bio;
        public String company;
        public String email;
        public String id;
        /**
         * Multiplied by 1000 in getUpdatedAtMiliseconds. Being boxed, it stays null when the key
         * is missing.
         */
        public Long updated_at;
        public String name;
        public String title;
        public String url;
        public ArrayList<String> events_to_assist;
        /**
         * Boxed Booleans keep a missing permission (null) distinct from an explicit false.
         */
        public Boolean can_init_private_messages;
        public Boolean can_other_users_init_private_messages;
        public Boolean has_logged;
        public Boolean can_continue_thread_in_messages;

        public Photo photo;
        public class Photo {

            public String detail_big;
            public String detail_carousel;
            public String detail_medium;
            public String detail_medium_rect;
            public String detail_small;
            public String list;
            public String list_uncropped;
            public String real;
        }

        public ArrayList<SocialNet> social_nets;
        private class SocialNet {

            public String icon;
            public String url;
        }

        /**
         * Element types are left as Object, so Gson fills them with its default maps, lists,
         * strings, numbers and booleans.
         */
        public ArrayList<Object> tags;
        public ArrayList<Object> match_item_ids_search;
        public ArrayList<Object> match_item_ids_offer;
        public Object custom_data;

        public Long getUpdatedAtMiliseconds() {
            // For example, 1700000000 becomes 1700000000000; a null updated_at throws on unboxing.
            return updated_at * 1000;
        }
    }

    public class Status {

        public int code;
    }

    /*-------------------- VARIABLES --------------------*/

    public Status status;

    public ArrayList<Attendee> content;
}
