/*
 * Keeps the attendee and attendee-event repositories handed in at construction, exposed as
 * protected fields; it adds no behaviour beyond BaseManager's.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;

public class AttendeeManager extends BaseManager {

    protected AttendeeRepository attendeeRepository;
    protected AttendeeEventRepository attendeeEventRepository;

    public AttendeeManager(Context context, AttendeeRepository attendeeRepository, AttendeeEventRepository attendeeEventRepository) {
        super(context);
        this.attendeeRepository = attendeeRepository;
        this.attendeeEventRepository = attendeeEventRepository;
    }
}
