package com.qualatia.util.discburning;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Phase of the burn a device is in; the phases are those a BurnProgressIndicator is told about.
 */
public class BurnState implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final BurnState kIdleState = new BurnState("idle");
	public static final BurnState kPreparingState = new BurnState("preparing");
	public static final BurnState kSessionOpenState = new BurnState("sessionOpen");
	public static final BurnState kTrackOpenState = new BurnState("trackOpen");
	public static final BurnState kBurningState = new BurnState("burning");
	public static final BurnState kTrackCloseState = new BurnState("trackClose");
	public static final BurnState kSessionCloseState = new BurnState("sessionClose");
	public static final BurnState kVerifyingState = new BurnState("verifying");
	public static final BurnState kErasingState = new BurnState("erasing");
	private static final BurnState [] kStates = {kIdleState, kPreparingState, kSessionOpenState, kTrackOpenState, kBurningState,
		kTrackCloseState, kSessionCloseState, kVerifyingState, kErasingState};

	private String name;

	private BurnState(String name)
	{
		this.name = name;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof BurnState)
			return name.equals(((BurnState)obj).name);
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
