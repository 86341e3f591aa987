package com.qualatia.util.fsevents;

/**
 * A change in a file system, as reported by the platform's FSEventsProcessor.
 */
public interface FSEvent
{
}
