package com.qualatia.util.fsevents;

/**
 * Receives the FSEvents of the volume and path it was added for.
 */
public interface FSEventListener
{
	public void handleFSEvent(FSEvent eventToHandle);
}
