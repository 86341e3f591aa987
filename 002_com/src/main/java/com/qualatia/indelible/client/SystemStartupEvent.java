/*
 * Marks an initiator event that fires at system startup, with all instances treated as equal.
 */
package com.qualatia.indelible.client;

public class SystemStartupEvent extends InitiatorEvent	
{
	static final long serialVersionUID = -2191072929324868445L;

	/**
	 * Equality holds for any object whose runtime class is exactly SystemStartupEvent, so every
	 * instance equals every other and subclasses never match; the class is looked up by name once
	 * and cached.
	 */
	public boolean equals(Object checkObject)
	{
		if (checkObject.getClass() == (systemStartupEventClass != null ? systemStartupEventClass : (systemStartupEventClass = classForName("com.qualatia.indelible.client.SystemStartupEvent")))) //$NON-NLS-1$
			return true;
		return false;
	}
	
	public String toString()
	{
		return Messages.getString("SystemStartupEvent.0"); //$NON-NLS-1$
	}

    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    // Lazily loaded by name on first use in equals
    static Class systemStartupEventClass;
}
