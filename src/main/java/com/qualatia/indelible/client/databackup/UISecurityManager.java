/*
 * Holds one process-wide security manager, built by reflection from a platform-specific subclass
 * chosen by the operating system's name, and declares the operations each such subclass must
 * provide. setupSecurityManager has to run before getSecurityManager, which otherwise throws
 * InternalError. The class implements PropertyChangeListener without defining propertyChange, so
 * each concrete subclass must supply it.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.User;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public abstract class UISecurityManager implements PropertyChangeListener
{
	/**
	 * Set by setupSecurityManager; later setup calls keep the existing instance.
	 */
	static UISecurityManager securityManager;
	protected Logger logger;
	
	public UISecurityManager()
	{
		// getClass() names the logger after the concrete subclass rather than this abstract class.
		logger = Logger.getLogger(getClass());
	}
	
	/**
	 * Creates the shared instance once, picking the class by an exact match on os.name. Only
	 * "Windows 2000", "Mac OS X" and "Linux" are recognised. Any other name leaves className null,
	 * so the lookup fails and InternalError is thrown.
	 */
	public static void setupSecurityManager()
	{
		String osName = System.getProperty("os.name");
		String className = null;
		Class managerClass = MVCFactory.class;
		Logger staticLogger;
       	staticLogger = Logger.getLogger(managerClass);
		if (securityManager == null)
		{
			if (osName.equals("Windows 2000"))
			{
				className = "com.qualatia.indelible.client.windows.Windows2000UISecurityManager";
			}
			if (osName.equals("Mac OS X"))
			{
				className = "com.qualatia.indelible.client.macos.macosx.MacOSXUISecurityManager";
			}
			if (osName.equals("Linux"))
			{
				className = "com.qualatia.indelible.client.linux.LinuxUISecurityManager";
			}
			try {
				// The named class needs a public no-argument constructor and must extend
				// UISecurityManager. A missing class, a missing constructor or a wrong type is
				// caught below and becomes InternalError.
				Class securityManagerClass = Class.forName(className);
				Class realTypes[] = new Class[0];
				Constructor constructCall = securityManagerClass.getConstructor(realTypes);
				Object actObj[] = new Object[0];
				UISecurityManager newUISecurity = (UISecurityManager)constructCall.newInstance(actObj);
				securityManager = newUISecurity;
			} catch (Exception e) {
				e.printStackTrace();
	        	staticLogger.error("Caught exception creating MVCFactory", e);
	        	throw new InternalError("Caught exception creating MVCFactory");
			}

		}
		if (securityManager == null)
			throw new InternalError("System type "+osName+" is unknown");	
	}
	
	public static UISecurityManager getSecurityManager()
	{
		if (securityManager == null)
			throw new InternalError("Need to call setupSecurityManager first");
		return securityManager;
	}
	
	public abstract void setPreferences(MonitoredProperties theProperties);
	public abstract void validateAuthorization();
	public abstract void runAsSystemAdmin();
	public abstract void runAsUser();
	public abstract void runPerPreferences();
	public abstract void temporarilyRunAsSystemAdmin();
	public abstract void endTemporaryRun();
	public abstract User getCurrentUser();
}
