/*
 * Holds one integer unit type in a package-private serializable object, set only by its
 * constructor.
 */
package com.qualatia.indelible.client;

import java.io.Serializable;

class IntervalDateUnit implements Serializable
{
	private static final long serialVersionUID = -3747824314001753419L;
	int unitType;
    IntervalDateUnit(int inUnitType)
    {
        unitType = inUnitType;
    }
}
