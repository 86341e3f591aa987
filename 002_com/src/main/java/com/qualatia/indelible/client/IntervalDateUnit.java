package com.qualatia.indelible.client;

import java.io.Serializable;

public class IntervalDateUnit implements Serializable
{
	int unitType;	// An object of this class is for describing a class of units like "days" or "weeks".
	/**
	 * Package-private, so instances are created only within this package.
	 */
	IntervalDateUnit(int inUnitType)
	{
		unitType = inUnitType;
	}
}
