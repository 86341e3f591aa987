/*
 * Holds the splash screen's current progress step and its localized text. The constructor creates
 * a RegistrationInfoEntryModel, and setExecutorControl only passes its control on to that model.
 * Callers move progress forward by passing one of the shared descriptors to setDescriptor.
 * setDescriptor looks up the text and fires a "message" change carrying the old and new text.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.ExecutorControl;

public class SplashScreenModel extends DataBackupChangeModel
{
	/**
	 * These are shared descriptors, one per startup step, each naming a key in the localizable
	 * resource bundle.
	 */
	public static final SplashScreenMessageDesc initializing = new SplashScreenMessageDesc("SplashScreen.initMessage");
	public static final SplashScreenMessageDesc connectingExecutor = new SplashScreenMessageDesc("SplashScreen.connectingExecutor");
	public static final SplashScreenMessageDesc waitingForExecutor = new SplashScreenMessageDesc("SplashScreen.waitingForExecutor");
	public static final SplashScreenMessageDesc authenticating = new SplashScreenMessageDesc("SplashScreen.authenticating");
	public static final SplashScreenMessageDesc accessingBSS = new SplashScreenMessageDesc("SplashScreen.accessingBSS");
	public static final SplashScreenMessageDesc accessingEPS = new SplashScreenMessageDesc("SplashScreen.accessingEPS");
	public static final SplashScreenMessageDesc initWindows = new SplashScreenMessageDesc("SplashScreen.initWindows");
	

	SplashScreenMessageDesc descriptor = null;	// Current description of the progress

	String message = null;	// currently displayed message

	RegistrationInfoEntryModel registrationInfoEntryModel;
	
	public SplashScreenModel()
    {
        registrationInfoEntryModel = new RegistrationInfoEntryModel();
    }
	
	
	public SplashScreenMessageDesc getDescriptor() {
		return descriptor;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The first call reports null as the old message. A null desc throws at the text lookup after
	 * descriptor has already been cleared, leaving message unchanged.
	 */
	public void setDescriptor(SplashScreenMessageDesc desc) {
		descriptor = desc;
		String oldMessage = message;
		message = desc.getTextString();
		firePropertyChange("message", oldMessage, message);
	}
	/**
	 * @return Returns the registrationInfoEntryModel.
	 */
	public RegistrationInfoEntryModel getRegistrationInfoEntryModel() {
		return registrationInfoEntryModel;
	}
	
	public void setExecutorControl(ExecutorControl newExecutorControl)
	{
		registrationInfoEntryModel.setExecutorControl(newExecutorControl);
	}
}
