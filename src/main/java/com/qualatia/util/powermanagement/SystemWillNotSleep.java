/*
 * Subclass carrying only the inherited source and notification ID.
 */
package com.qualatia.util.powermanagement;

public class SystemWillNotSleep extends PowerManagementEvent
{

	public SystemWillNotSleep(Object source, int inNotificationID) 
	{
		super(source, inNotificationID);
	}
}
