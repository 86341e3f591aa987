/*
 * Passes source and notification ID upward and adds nothing else.
 */
package com.qualatia.util.powermanagement;

public class SystemWillSleep extends PowerManagementEvent
{

	public SystemWillSleep(Object source, int inNotificationID) 
	{
		super(source, inNotificationID);
	}

}
