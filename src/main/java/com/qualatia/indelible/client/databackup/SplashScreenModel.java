/*
 * Tracks the current splash-screen status as a message descriptor and its text, firing "message"
 * when setDescriptor changes it. Seven shared descriptors are defined, each built from a key
 * string. Both fields start null until the first setDescriptor call. The model also owns a
 * RegistrationInfoEntryModel, created once in the constructor, and passes the executor control on
 * to it.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.ExecutorControl;

public class SplashScreenModel extends DataBackupChangeModel
{

	/**
	 * Shared descriptors, one per startup step, meant to be passed to setDescriptor.
	 */
	public static final SplashScreenMessageDesc initializing = new SplashScreenMessageDesc("SplashScreen.initMessage");
	public static final SplashScreenMessageDesc connectingExecutor = new SplashScreenMessageDesc("SplashScreen.connectingExecutor");
	public static final SplashScreenMessageDesc waitingForExecutor = new SplashScreenMessageDesc("SplashScreen.waitingForExecutor");
	public static final SplashScreenMessageDesc authenticating = new SplashScreenMessageDesc("SplashScreen.authenticating");
	public static final SplashScreenMessageDesc accessingBSS = new SplashScreenMessageDesc("SplashScreen.accessingBSS");
	public static final SplashScreenMessageDesc accessingEPS = new SplashScreenMessageDesc("SplashScreen.accessingEPS");
	public static final SplashScreenMessageDesc initWindows = new SplashScreenMessageDesc("SplashScreen.initWindows");
	
	SplashScreenMessageDesc descriptor;
	String message;
    RegistrationInfoEntryModel registrationInfoEntryModel;
    
    public SplashScreenModel()
    {
    	descriptor = null;
    	message = null;
        registrationInfoEntryModel = new RegistrationInfoEntryModel();
    }

	/**
	 * @return Returns the descriptor.
	 */
	public SplashScreenMessageDesc getDescriptor()
	{
		return descriptor;
	}
	
	/**
	 * @return Returns the message.
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * @param desc The descriptor to set.
	 */
	public void setDescriptor(SplashScreenMessageDesc desc)
	{
		descriptor = desc;
		String oldMessage = message;
		// The text is read from the descriptor at set time, so desc must be non-null.
		message = desc.getTextString();
		firePropertyChange(this, "message", oldMessage, message);
	}

    public  RegistrationInfoEntryModel getRegistrationInfoEntryModel()
    {
        return registrationInfoEntryModel;
    }
    
    /**
     * Only the registration model receives the executor control; this model keeps no reference to
     * it.
     */
    public void setExecutorControl(ExecutorControl newExecutorControl)
    {
        registrationInfoEntryModel.setExecutorControl(newExecutorControl);
    }
}
