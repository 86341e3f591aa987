/*
 * Initiator event for system shutdown. All instances are equal, since equals accepts only an
 * object of exactly this class, and toString returns a localized label.
 */
package com.qualatia.indelible.client;

public class SystemShutdownEvent extends InitiatorEvent {
	private static final long serialVersionUID = 2355157925944785045L;

	public boolean equals(Object checkObject)
	{
		if(checkObject != null && checkObject.getClass() == com.qualatia.indelible.client.SystemShutdownEvent.class)
			return true;
		else
			return false;
	}
	
	public String toString()
	{
		return Localizable.getString("SystemShutdownEvent.systemShutdown"); //$NON-NLS-1$
	}

}
