/*
 * Creates and caches the executor's platform-specific helper, chosen from the "os.name" system
 * property. getPlatformSpecific maps Windows 2000 and Mac OS X or Darwin to a class name, loads
 * that class by reflection and calls its public no-argument constructor. The instance is kept in a
 * static field, so every later call returns the same object. Subclasses supply platform setup,
 * execution engine and fast-start manager creation, and GUI launch for a user.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.FeatureNotSupportedException;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

/**
 * This callout is used when the executor has to perform an operation that is specific to the platform.
 */
public abstract class ExecutorPlatformSpecific {
    
    protected abstract void platformInit();
    protected abstract ExecutionEngine createExecutionEngine(ExecutionPlanStorage storage, ExecutorControl executorControl);
    protected abstract FastStartManager createFastStartManager() throws FeatureNotSupportedException;
    protected abstract boolean launchGUI(User owner);
    
    private static ExecutorPlatformSpecific  myPlatformSpecific;            // Platform specific functionality
    
    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized ExecutorPlatformSpecific getPlatformSpecific()
    {
        String osName = System.getProperty("os.name");	// Figure out what the current operating system is
        String className = null;
        // The SystemInfo class is loaded once and cached in systemInfoClassRef; it only names the
        // logger.
        Logger logger = Logger.getLogger(systemInfoClassRef == null ? (systemInfoClassRef = loadClass("com.qualatia.util.SystemInfo")) : systemInfoClassRef);

        if (myPlatformSpecific == null) {
            if (osName.equals("Windows 2000"))
                {
                    className = "com.qualatia.indelible.client.executor.windows2000.Win2KExecutorPlatformSpecific";
                }
            if (osName.equals("Mac OS X") || osName.equals("Darwin"))
            {
                className = "com.qualatia.indelible.client.executor.macosx.MacOSXExecutorPlatformSpecific";
            }
            // For any other OS name className stays null, so the lookup below fails and ends in
            // the InternalError from the catch.
            try {

                Class systemInfoClass = Class.forName(className);	// Attempt to load the class that cooresponds to the current system
                Class [] constructorArgClasses = new Class[0];	// No arguments
                // Needs a public no-argument constructor; without one the NoSuchMethodException
                // lands in the catch.
                Constructor systemInfoConstructor = systemInfoClass.getConstructor(constructorArgClasses);
                Object [] constructorArgs = new Object[0];
                myPlatformSpecific = (ExecutorPlatformSpecific) systemInfoConstructor.newInstance(constructorArgs);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("Caught exception creating SystemInfo", e);
                throw new InternalError("Caught exception creating SystemInfo");
            }
        }

        if (myPlatformSpecific == null)
            throw new InternalError("System type "+osName+" is unknown");

        return myPlatformSpecific;
    }
    
    static Class systemInfoClassRef;
	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError and keeps the original as its
	 * cause.
	 */
	static Class loadClass(String name)
	{
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError ncdfe = new NoClassDefFoundError();
			ncdfe.initCause(e);
			throw ncdfe;
		}
	}

}
