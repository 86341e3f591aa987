/*
 * Marker subclass of PowerManagementEvent; it adds no state or behavior.
 */
package com.qualatia.util.powermanagement;

public class CanSystemSleep extends PowerManagementEvent
{

	public CanSystemSleep(Object source, int inNotificationID) 
	{
		super(source, inNotificationID);
	}

}
