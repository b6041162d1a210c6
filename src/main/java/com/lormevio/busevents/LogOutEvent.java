package com.lormevio.busevents;

/**
 * Posted after the user logged out and the local account was cleared.
 */
public class LogOutEvent {
}
