package com.lormevio.busevents;

/**
 * Posted when the home account list was reloaded.
 */
public class NotificationEvent {
}
