/*
 * Power management event type; source and ID pass straight through.
 */
package com.qualatia.util.powermanagement;

public class SystemHasPoweredOn extends PowerManagementEvent
{

	public SystemHasPoweredOn(Object source, int inNotificationID) 
	{
		super(source, inNotificationID);
	}

}
