package com.valreren.app.event;

/**
 * Posted when an event update check has finished.
 */
public class SynCheckEvent {
}
