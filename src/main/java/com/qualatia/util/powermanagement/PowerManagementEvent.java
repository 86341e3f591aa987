/*
 * Base power management event holding a source and an integer notification ID, which only this
 * package can read through getNotificationID.
 */
package com.qualatia.util.powermanagement;

import java.util.EventObject;

public class PowerManagementEvent extends EventObject
{
	private int notificationID;
	public PowerManagementEvent(Object source, int inNotificationID) 
	{
		super(source);
		notificationID = inNotificationID;
	}
	/**
	 * @return Returns the notificationID.
	 */
	int getNotificationID() 
	{
		return notificationID;
	}
}
