package com.valreren.app.event;

/**
 * Posted when the attendee list of the current event has been synced.
 */
public class AttendeeSynEvent {
}
