/*
 * Keeps one platform-specific subclass, chosen on the first call from the os.name system property
 * and built by reflection. Each subclass supplies platform setup, an execution engine over given
 * plan storage, a fast-start manager (which may throw FeatureNotSupportedException) and GUI launch
 * for a user.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.FeatureNotSupportedException;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public abstract class ExecutorPlatformSpecific 
{
	private static ExecutorPlatformSpecific myPlatformSpecific = null;
	
	/**
	 * Synchronized, so concurrent first calls build only one instance. Later calls return the
	 * cached instance.
	 */
	public static synchronized ExecutorPlatformSpecific	getPlatformSpecific()
	{
		String myType = System.getProperty("os.name");
		String className = null;
		Logger logger = Logger.getLogger(com.qualatia.util.SystemInfo.class);
		
		if (myPlatformSpecific == null)
		{
			// Exact string match: only these two os.name values select a class.
			if (myType.equals("Windows 2000"))
				className = "com.qualatia.indelible.client.executor.windows2000.Win2KExecutorPlatformSpecific";
			if (myType.equals("Mac OS X"))
				className = "com.qualatia.indelible.client.executor.macosx.MacOSXExecutorPlatformSpecific";
			try {
				// Reflection needs a public no-argument constructor. Any failure is logged and
				// rethrown as InternalError, so callers get an Error and no checked exception.
				Class platformClass = Class.forName(className);
				Constructor platformConstructor;
				Class [] constructorArgClasses = new Class[0];
				platformConstructor = platformClass.getConstructor(constructorArgClasses);
				Object [] constructorArgs = new Object[0];
				myPlatformSpecific = (ExecutorPlatformSpecific) platformConstructor.newInstance(constructorArgs);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				logger.error("Caught exception creating SystemInfo", e);
				throw new InternalError("Caught exception creating SystemInfo");
			}
		}
		if (myPlatformSpecific == null)
			throw new InternalError("System type "+myType+" is unknown");
		return myPlatformSpecific;
	}
	
	protected abstract void platformInit();
	
	protected abstract ExecutionEngine createExecutionEngine(ExecutionPlanStorage eps);
	
	protected abstract FastStartManager createFastStartManager()
		throws FeatureNotSupportedException;
	
	protected abstract boolean launchGUI(User user);
}
