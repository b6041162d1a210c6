package com.lormevio.busevents;

/**
 * Posted after a new profile photo was uploaded.
 */
public class HeadPhotoChangedEvent {
}
