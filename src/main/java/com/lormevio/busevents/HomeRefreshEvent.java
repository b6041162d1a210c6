package com.lormevio.busevents;

/**
 * Asks the classic home to reload its top part.
 */
public class HomeRefreshEvent {
}
