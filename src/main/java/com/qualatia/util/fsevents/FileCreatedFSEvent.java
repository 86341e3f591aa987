package com.qualatia.util.fsevents;

/**
 * An FSEvent for a newly created file.
 */
public interface FileCreatedFSEvent extends FSEvent
{
}
