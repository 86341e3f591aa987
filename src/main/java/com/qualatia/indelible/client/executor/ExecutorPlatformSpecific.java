/*
 * Picks and caches one platform-specific executor helper, chosen by the "os.name" system property
 * and created reflectively from its class name through a no-argument constructor.
 * getPlatformSpecific is synchronized, so the first successful call builds the instance and later
 * calls return the cached one. An unrecognised system name or a failed construction ends in
 * InternalError. Subclasses supply the platform's setup, execution engine, fast-start manager, GUI
 * launch and app path, and the list of trusted mount apps.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.FeatureNotSupportedException;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public abstract class ExecutorPlatformSpecific
{
    /**
     * Shared instance. It stays null until a construction succeeds, so a call that failed or saw
     * an unknown system is retried in full on the next call.
     */
    private static ExecutorPlatformSpecific myPlatformSpecific;

    public static synchronized ExecutorPlatformSpecific getPlatformSpecific()
    {
        String osName = System.getProperty("os.name");
        String className = null;
        Logger log = Logger.getLogger(SystemInfo.class);
                
        if (myPlatformSpecific == null)
        {
            // Names are matched by exact string equality, so "Windows XP" or "Windows 10" match
            // nothing and end in the unknown-system error; "Mac OS X" and "Darwin" both map to the
            // macosx class.
            if (osName.equals("Windows 2000"))
                className = "com.qualatia.indelible.client.executor.windows2000.Win2KExecutorPlatformSpecific";
            if (osName.equals("Mac OS X") || osName.equals("Darwin"))
                className = "com.qualatia.indelible.client.executor.macosx.MacOSXExecutorPlatformSpecific";
            if (osName.equals("Linux"))
                className = "com.qualatia.indelible.client.executor.linux.LinuxExecutorPlatformSpecific";
            if (className != null)
            {
                try
                {
                    // Loading by name keeps the other platforms' classes unreferenced here; the
                    // subclass needs a public no-argument constructor, since getConstructor only
                    // finds public ones.
                    Class systemInfoClass = Class.forName(className);
                    Class [] constructorArgClasses = new Class[0];
                    Constructor systemInfoConstructor = systemInfoClass.getConstructor(constructorArgClasses);
                    Object [] constructorArgs = new Object[0];
                    myPlatformSpecific = (ExecutorPlatformSpecific)systemInfoConstructor.newInstance(constructorArgs);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    log.error("Caught exception creating SystemInfo", e);
                    // Any reflection failure, including a class that is not an
                    // ExecutorPlatformSpecific (the cast is inside the try), is logged and turned
                    // into InternalError.
                    throw new InternalError("Caught exception creating SystemInfo");
                }
            }
        }
        // Reached with null only when os.name matched none of the three cases.
        if (myPlatformSpecific == null)
        {
            throw new InternalError("System type "+osName+" is unknown");
        }
        return myPlatformSpecific;
    }
 
    protected abstract void platformInit();
    protected abstract ExecutionEngine createExecutionEngine(ExecutionPlanStorage executionPlanStorage, ExecutorControl executorControl);
	protected abstract FastStartManager createFastStartManager() throws FeatureNotSupportedException;
	protected abstract boolean launchGUI(User desiredUser);
	protected abstract String getGUIAppPath();
	
	public abstract String[] getTrustedMountApps();
}
