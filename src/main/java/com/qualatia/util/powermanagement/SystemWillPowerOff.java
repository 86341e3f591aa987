/*
 * Power management event type identified solely by its class.
 */
package com.qualatia.util.powermanagement;

public class SystemWillPowerOff extends PowerManagementEvent
{

	public SystemWillPowerOff(Object source, int inNotificationID) 
	{
		super(source, inNotificationID);
	}
}
