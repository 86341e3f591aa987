/*
 * Initiator event for system startup. All instances compare equal, because equals accepts only an
 * object of exactly this class and not a subclass; toString returns a localized label.
 */
package com.qualatia.indelible.client;

public class SystemStartupEvent extends InitiatorEvent
{
    static final long serialVersionUID = -2191072929324868445L;

    public boolean equals(Object checkObject)
    {
        if(checkObject != null && checkObject.getClass() == com.qualatia.indelible.client.SystemStartupEvent.class)
            return true;
        else
        	return false;
    }
    
    public String toString()
    {
    	return Localizable.getString("SystemStartupEvent.systemStartup"); //$NON-NLS-1$
    }

}
