package com.evralix.videodownload.model;

/**
 * Posted on the EventBus after saved videos were deleted.
 */
public class DeleteEvent {
}
