package com.qualatia.indelible.client.mediasets;

/**
 * Thrown when a media set has no more media to advance to.
 */
public class MediaSetExhaustedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MediaSetExhaustedException()
	{
		super("No more media in the media set");
	}
}
