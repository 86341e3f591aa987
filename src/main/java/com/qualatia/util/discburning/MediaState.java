package com.qualatia.util.discburning;

/**
 * State of the media slot of a burn device. The constants are compared with == as well as
 * equals; a deserialized value is the constant itself.
 */
public enum MediaState
{
	kPresentState("present"), kEmptyState("empty"), kDeviceInUseState("deviceInUse"), kTransitioningState("transitioning");

	private String name;

	private MediaState(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
