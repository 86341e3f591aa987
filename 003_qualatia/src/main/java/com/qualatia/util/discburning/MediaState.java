package com.qualatia.util.discburning;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * State of the media slot of a burn device. The constants are compared with == as well as
 * equals, so a deserialized value resolves to its constant.
 */
public class MediaState implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final MediaState kPresentState = new MediaState("present");
	public static final MediaState kEmptyState = new MediaState("empty");
	public static final MediaState kDeviceInUseState = new MediaState("deviceInUse");
	public static final MediaState kTransitioningState = new MediaState("transitioning");
	private static final MediaState [] kStates = {kPresentState, kEmptyState, kDeviceInUseState, kTransitioningState};

	private String name;

	private MediaState(String name)
	{
		this.name = name;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof MediaState)
			return name.equals(((MediaState)obj).name);
		return false;
	}

	public int hashCode()
	{
		return name.hashCode();
	}

	public String toString()
	{
		return name;
	}

	private Object readResolve() throws ObjectStreamException
	{
		for (int curStateNum = 0; curStateNum < kStates.length; curStateNum++)
		{
			if (kStates[curStateNum].equals(this))
				return kStates[curStateNum];
		}
		return this;
	}
}
