/*
 * Java side of the Cocoa application object. The constructor registers this object with its native
 * peer, points java.library.path at the bundle's Contents/Resources/Java folder and fetches the UI
 * factory. run() starts the UI, signals that it is ready and makes the factory the system
 * dispatcher. Modal-ending callbacks only raise a flag, and checkAndRunDeferredEvents later drains
 * the factory's queued processors. File-menu actions go to the backup set management window when
 * it is key, otherwise to the main screen.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.DataBackup;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.DataBackupAppNative;
import com.qualatia.util.SystemInfo;

public class DataBackupApp 
{
	private static final long serialVersionUID = 3043845089905191006L;
	/**
	 * Set by any modal-ending callback and cleared by checkAndRunDeferredEvents just before it
	 * drains the queue.
	 */
	private boolean runDeferredNow = false;
	private DataBackupAppNative nativeIF;
	CocoaMVCFactory uiFactory;

	public DataBackupApp(DataBackupAppNative nativeIF)
	{
		this.nativeIF = nativeIF;
		this.nativeIF.setDataBackupApp(this); 
		String bundlePath = this.nativeIF.bundlePath();
		String newLibPath = bundlePath+"/Contents/Resources/Java";
		System.setProperty("java.library.path", newLibPath);
		System.out.println("Set java.library.path to "+newLibPath);
		System.out.flush();
		// The shared factory must be a CocoaMVCFactory, or this cast throws ClassCastException.
		uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
	}

	public void run()
	{
		// Runs startup first, so the factory's views exist before DataBackup is told the UI is
		// ready and before the factory starts receiving dispatched work.
		this.uiFactory.doStartup(this);
		DataBackup.uiReady();
		SystemInfo.getSystemInfo().setDispatcher(uiFactory);
	}

	public void awakeFromNib()
	{
	}

	public void checkAndRunDeferredEvents(boolean runDeferredEvent)
	{
		try{
			if (runDeferredNow || runDeferredEvent)
			{
				// The flag is cleared before draining, so a modal end raised by a processor sets
				// it again for the next check.
				runDeferredNow = false;
				runDeferredEvents();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	void runDeferredEvents()
	{
		// Calls runNextProcessor repeatedly until it returns false, so the queue is empty when
		// this returns.
		while(uiFactory.runNextProcessor())
			;
	}

	public boolean isModal()
	{
		return this.nativeIF.isModal();
	}

	/**
	 * Each of the five modal-ending callbacks only sets the flag, and the deferred work runs at
	 * the next checkAndRunDeferredEvents call.
	 */
	public void abortModal()
	{
		runDeferredNow = true;
	}

	public void stopModal()
	{
		runDeferredNow = true;
	}

	public void stopModalWithCode(int returnCode)
	{
		runDeferredNow = true;
	}

	public void endModalSession()
	{
		runDeferredNow = true;
	}

	public void endSheet()
	{
		runDeferredNow = true;
	}


	/**
	 * Whichever window is key gets the action: the management view when it is key, otherwise the
	 * main screen.
	 */
	public void duplicateSetSelected()
	{
		if (uiFactory.backupSetManagementView.isKeyWindow())
			uiFactory.backupSetManagementView.duplicateBackupSetPressed();
		else
			uiFactory.mainScreen.duplicateSetPressed();
	}
	
	public void deleteSetSelected()
	{
		if (uiFactory.backupSetManagementView.isKeyWindow())
			uiFactory.backupSetManagementView.deleteBackupSetPressed();
		else
			uiFactory.mainScreen.deleteSetPressed();
	}

	public void renameSetSelected()
	{
		if (uiFactory.backupSetManagementView.isKeyWindow())
			uiFactory.backupSetManagementView.renameBackupSetPressed();
		else
			uiFactory.mainScreen.renameSetPressed();
	}

	/**
	 * The validity answer comes from the same window that would receive the action.
	 */
	public boolean validateFileMenuItem(int menuTagNum) 
	{
		if (uiFactory.backupSetManagementView.isKeyWindow())
			return uiFactory.backupSetManagementView.validateMenuItem(menuTagNum);
		else
			return uiFactory.mainScreen.isFileMenuItemValid(menuTagNum);
	}

	
	public void terminate(Object sender)
	{
		DataBackup.prepareToExit();
	}
	public void postEventToWakeupDeferred()
	{
		nativeIF.postEventToWakeupDeferred();
	}

	public String getResourcesFilePath(String name, String extension)
	{
		// Null name or extension is passed to the native side as an empty string.
		if (name == null)
			name = "";
		if (extension == null)
			extension = "";
		return nativeIF.getResourcesFilePath(name, extension);
	}
	
	public String getApplicationPath()
	{
		return nativeIF.getApplicationPath();
	}
}
