package com.qualatia.util.discburning;

/**
 * Phase of the burn a device is in; the phases are those a BurnProgressIndicator is told about.
 */
public enum BurnState
{
	kIdleState("idle"), kPreparingState("preparing"), kSessionOpenState("sessionOpen"), kTrackOpenState("trackOpen"),
	kBurningState("burning"), kTrackCloseState("trackClose"), kSessionCloseState("sessionClose"), kVerifyingState("verifying"),
	kErasingState("erasing");

	private String name;

	private BurnState(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
