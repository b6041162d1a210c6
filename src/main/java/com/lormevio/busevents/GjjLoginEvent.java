package com.lormevio.busevents;

/**
 * Posted after a fund account login, so the classic home reloads its top part.
 */
public class GjjLoginEvent {
}
