/*
 * Adds nothing to PowerManagementEvent; callers tell it apart by class.
 */
package com.qualatia.util.powermanagement;

public class SystemWillNotPowerOff extends PowerManagementEvent
{

	public SystemWillNotPowerOff(Object source, int inNotificationID) 
	{
		super(source, inNotificationID);
	}

}
