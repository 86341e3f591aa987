/*
 * Builds the Cocoa front end of the backup client and links its views to their models. Views
 * register themselves once their nib loads, and setting a model also pushes it to a view that has
 * already registered, so either can come first. doStartup records the Cocoa thread as the UI
 * thread and runs the application's main entry point on a new thread. Work from other threads is
 * queued through fireEventsOnDispatchThread and run by runNextProcessor. Alerts block on a modal
 * loop, with the button mapping and the result held in instance fields, so only one alert can run
 * at a time.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlert;
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSystem;
import com.qualatia.indelible.client.databackup.BackupStatusDisplayModel;
import com.qualatia.indelible.client.databackup.BackupStatusViewIF;
import com.qualatia.indelible.client.databackup.DataBackup;
import com.qualatia.indelible.client.databackup.LogFileSelectorModel;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.MainViewModel;
import com.qualatia.indelible.client.databackup.ManageVersionsModel;
import com.qualatia.indelible.client.databackup.PreferencesModel;
import com.qualatia.indelible.client.databackup.RestoreModel;
import com.qualatia.indelible.client.databackup.RestoreSubDirSelectorModel;
import com.qualatia.indelible.client.databackup.ScheduleListModel;
import com.qualatia.indelible.client.databackup.SplashScreenModel;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.util.Vector;

import org.apache.log4j.Logger;

public class CocoaMVCFactory extends MVCFactory implements Runnable
{
	SplashScreenView				splashScreen;
	MainView						mainScreen;
	VolumeDirectorySelectorView		destinationView;
	VolumeDirectorySelectorView		sourceView;
	/**
	 * Stored as the interface type; only setModel is called on it here.
	 */
	BackupStatusViewIF				statusView;
	/**
	 * These sheets and windows are made when the factory is made. Their models are pushed in by
	 * the set*Model methods.
	 */
	ScheduleBackupSheetView			scheduleSheet = new ScheduleBackupSheetView();
	RestoreSheetView				restoreSheet = new RestoreSheetView();
	RestoreSubDirSelectorViewSheet	subDirSheet = new RestoreSubDirSelectorViewSheet();
	ScheduleListView				scheduleListWindow = new ScheduleListView();
	LogFileSelectorSheetView		logFileSelectorSheet = new LogFileSelectorSheetView();
	ManageVersionsSheetView			manageVersionsSheet = new ManageVersionsSheetView();
	HelpView						helpView = new HelpView();
	PreferencesViewSheet			preferencesView = new PreferencesViewSheet();

	NSApplication	application;
	/**
	 * Set by doStartup to the thread that called it. isEventDispatchThread compares against it.
	 */
	Thread			uiThread = null;
	/**
	 * FIFO queue of pending DeferredEventProcessor objects. The caller's thread and the UI thread
	 * both reach it, so every access locks on the Vector itself.
	 */
	Vector			deferredProcessors	= new Vector();
	/**
	 * Zero location reused for every wake-up event posted by fireEventsOnDispatchThread.
	 */
	NSPoint			eventPoint			= new NSPoint(0.0f, 0.0f);
	public  void registerBackupStatusView(BackupStatusViewIF newView)
	{
		statusView = newView;
		// If the model was set before the view registered, the view gets it now.
		if (getBackupStatusDisplayModel() != null)
			statusView.setModel(getBackupStatusDisplayModel());
	}
	
	public VolumeDirectorySelectorView getDestinationView()
	{
		return destinationView;
	}
	
	public void registerSplashScreenView(SplashScreenView newView)
	{
		splashScreen = newView;
		if (getSplashScreenModel() != null)
			splashScreen.setModel(getSplashScreenModel());
	}
	
	public void registerMainScreen(MainView newMainScreen)
	{
		mainScreen = newMainScreen;
		if (getMainViewModel() != null)
			mainScreen.setModel(getMainViewModel());
		// The main window's menus start disabled until enableMenuBar turns them on.
		mainScreen.setMenusEnabled(false);
	}
	
	public void setMainViewModel(MainViewModel newMVM)
	{
		// The base class stores the model first, so the getters below return the new one.
		super.setMainViewModel(newMVM);
		if (mainScreen != null)
		{
			mainScreen.setModel(getMainViewModel());
		}
		if (scheduleSheet != null)
		{
			// The schedule sheet gets the schedule submodel of the main model, not the main model
			// itself.
			scheduleSheet.setModel(getMainViewModel().getScheduleModel());
		}
	}
	
	public void setBackupStatusDisplayModel(BackupStatusDisplayModel newBSDM)
	{
		super.setBackupStatusDisplayModel(newBSDM);
		if (statusView != null)
			statusView.setModel(getBackupStatusDisplayModel());
	}
	
	public void setSplashScreenModel(SplashScreenModel newSSM)
	{
		super.setSplashScreenModel(newSSM);
		if (splashScreen != null)
			splashScreen.setModel(getSplashScreenModel());
	}
	
	public void setRestoreModel(RestoreModel newRM)
	{
		super.setRestoreModel(newRM);
		restoreSheet.setModel(getRestoreModel());
	}

	public void setScheduleListModel(ScheduleListModel newSLM)
	{
		super.setScheduleListModel(newSLM);
		scheduleListWindow.setModel(getScheduleListModel());
	}

	/**
	 * This setter and setPreferencesModel, setManageVersionsModel go straight to the view and do
	 * not call the base-class setter, so the base getters do not see these models.
	 */
	public void setLogFileSelectorModel(LogFileSelectorModel newLFSM)
	{
		logFileSelectorSheet.setModel(newLFSM);
	}
	
	public void setPreferencesModel(PreferencesModel newModel)
	{
		preferencesView.setModel(newModel);
	}
	
	
	/**
	 * The calling thread becomes the UI thread. Application start-up then runs on its own thread,
	 * so this call returns straight away.
	 */
	public void doStartup(NSApplication application)
	{
		this.application	= application;
		this.uiThread		= Thread.currentThread();
		Thread runThread = new Thread(this);
		runThread.start();
	}
	
	/**
	 * Passes the process arguments on to DataBackup.main, leaving out element 0. For example, the
	 * list [x, "-a", "-b"] becomes {"-a", "-b"}, and a list with only one element becomes an empty
	 * array.
	 */
	public void run()
	{
		NSArray args = NSSystem.arguments();
		for (int i = 0; i < args.count(); i++)
		{
			String curArg = (String)args.objectAtIndex(i);
			System.out.println("NSSystem arg "+i+" = "+curArg);
		}
		String javaArgs[];
		if (args.count() > 1)
		{
			javaArgs = new String[args.count() - 1];
			for (int curArgNum = 1; curArgNum < args.count(); curArgNum++)
				javaArgs[curArgNum - 1] = (String)args.objectAtIndex(curArgNum);
		}
		else
			javaArgs = new String[0];
		
		DataBackup.main(javaArgs);
	}
	
	public void showSplashScreen(boolean show)
	{
		splashScreen.showWindow(show);
		NSApplication.sharedApplication().activateIgnoringOtherApps(true);
	}
	
	public void showMainScreen(boolean show)
	{
		mainScreen.showWindow(show);
	}

	public boolean showMainScheduleDialog()
	{
		return scheduleSheet.showSheet(mainScreen.window);
	}
	
	public int showRestoreDialog()
	{
		return restoreSheet.showSheet(mainScreen.window);
	}
	
	/**
	 * Attaches to the restore sheet's window, so the subdirectory sheet appears on top of an open
	 * restore sheet.
	 */
	public int showRestoreSubDirSelectorDialog()
	{
		return subDirSheet.showSheet(restoreSheet.restoreSheet);
	}
	
	public int showManageVersionsDialog()
	{
		return manageVersionsSheet.showSheet(mainScreen.window);		
	}
	
	public void showScheduleListWindow(boolean show)
	{
		scheduleListWindow.showWindow(show);
	}

	public void showHelpView(boolean show)
	{
		helpView.showWindow(show);
	}
	
	public int showRegistrationInfoEntryWindow()
	{
		return splashScreen.showRegistrationInfoEntrySheet();
	}
	
	public int showTrialExpiredScreen()
	{
		return splashScreen.showTrialExpiredSheet();
	}
	
	public void showIncorrectPermissionsDialog()
	{
		splashScreen.showIncorrectPermissionsDialog();
	}

	public void showLogFileSelectorDialog()
	{
		Logger.getLogger(getClass()).error("Showing log file selector sheet");
		logFileSelectorSheet.show(mainScreen.window);
	}
	
	/**
	 * Queues the processor and then posts an application-defined event, which wakes the Cocoa
	 * event loop so the queue gets handled on the UI thread. The event carries no data; the work
	 * is found in the queue.
	 */
	public void fireEventsOnDispatchThread(DeferredEventProcessor processor)
	{
		synchronized (deferredProcessors)
		{
			deferredProcessors.add(processor);
		}
		NSEvent deferEvent =
			NSEvent.otherEvent(NSEvent.ApplicationDefined, eventPoint, 0, 0.0d, 0, null, (short) 0, 0, 0);
		application.postEvent(deferEvent, false);
	}
	
	
	public Thread getUIEventLoopThread()
	{
		return uiThread;
	}

	public boolean isEventDispatchThread()
	{
		return Thread.currentThread().equals(uiThread);
	}

	/**
	 * Runs the next pending processor
	 * @return true if a processor was run
	 */
	public boolean runNextProcessor()
	{
		DeferredEventProcessor curProcessor;
		// Only the removal happens under the lock. The processor runs after the lock is released,
		// so it can queue more work without blocking. Each call runs at most one processor, the
		// oldest one.
		synchronized (deferredProcessors)
		{
			if (deferredProcessors.size() == 0)
				return false;
			curProcessor = (DeferredEventProcessor)deferredProcessors.firstElement();
			deferredProcessors.removeElementAt(0);
		}
		curProcessor.fireDeferredEvent();
		return true;
	}
	
	public void enableMenuBar(boolean enable)
	{
		mainScreen.setMenusEnabled(enable);
	}

	public void setManageVersionsModel(ManageVersionsModel newModel)
	{
		manageVersionsSheet.setModel(newModel);
	}
	
	public boolean showNoDefaultDriveDialog()
	{
		return mainScreen.showNoDefaultDriveDialog();
	}

	public void showDefaultSelectorDialog()
	{
		mainScreen.showDefaultDestinationSelectorSheet();
	}
	
	public int showDefaultSelectedDialog(Volume selectedVolume)
	{
		return mainScreen.showDefaultSelectedDialog(selectedVolume);
	}
	
	public void showConnectionFailureDialog()
	{
		splashScreen.showConnectionFailureDialog();
		
	}

	public void showPreferencesDialog()
	{
		preferencesView.showSheet(mainScreen.window);
	}

	public void setRestoreSubDirSelectorModel(RestoreSubDirSelectorModel newRsdsm)
	{
		super.setRestoreSubDirSelectorModel(newRsdsm);
		subDirSheet.setModel(getRestoreSubDirSelectorModel());
	}
	
	public int showManageVersionsSubDirSelectorDialog()
	{
		return subDirSheet.showSheet(manageVersionsSheet.sheet);		
	}
	
	/**
	 * Maps the order of the added buttons (first, second, third) to the value returned. It is
	 * filled by doModalAlert and read by modalAlertSheetDidEnd.
	 */
	private int[] modalButtonMappings = new int[3];
	/**
	 * Target of the NSAlert sheet selector. It turns the button that was clicked into the stored
	 * return value, then hides the alert and stops the modal loop that doModalAlert is blocked in.
	 */
	public void modalAlertSheetDidEnd(NSAlert alert, int returnCode, Object contextInfo)
	{
		// returnCode is the first, second or third button return (1000-1002)
		int buttonNum = 0;
		// Any code outside 1000-1002 leaves buttonNum at 0, so it maps like the first button.
		switch (returnCode)
		{
			case 1000:
				buttonNum = 0;
				break;
			case 1001:
				buttonNum = 1;
				break;
			case 1002:
				buttonNum = 2;
				break;
		}
		modalAlertReturnVal = modalButtonMappings[buttonNum];
		((NSWindow)modalAlert.window()).orderOut(this);
		NSApplication.sharedApplication().stopModal();
	}
	
	NSAlert modalAlert;
	
	public int runAlert(String title, String message, String defaultButton, String alternateButton, String otherButton, NSWindow window)
	{
		return runInformationalAlert(title, message, defaultButton, alternateButton, otherButton, window);
	}

	public int runInformationalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton, NSWindow window)
	{
		return doModalAlert(title, message, defaultButton, alternateButton, otherButton, window, NSAlert.InformationalAlertStyle);
	}
	
	public int runWarningAlert(String title, String message, String defaultButton, String alternateButton, String otherButton, NSWindow window)
	{
		return doModalAlert(title, message, defaultButton, alternateButton, otherButton, window, NSAlert.WarningAlertStyle);
	}

	public int runCriticalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton, NSWindow window)
	{
		return doModalAlert(title, message, defaultButton, alternateButton, otherButton, window, NSAlert.CriticalAlertStyle);
	}
	private int modalAlertReturnVal;
	
	public int doModalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton, NSWindow window, int alertStyle)
	{
		// Reset so that a path which sets nothing returns 0.
		modalAlertReturnVal = 0;
		// Mac OS X 10.4 and later get an NSAlert sheet, older systems an NSAlertPanel
		if (SystemInfo.getSystemInfo().getOsMajorVersion() == 10 &&
			SystemInfo.getSystemInfo().getOsMinorVersion() >= 4)
		{
			modalAlert = new NSAlert();
			modalAlert.setMessageText(title);
			modalAlert.setInformativeText(message);
			// Empty or null titles add no button, so positions shift. With default "OK", no other
			// and alternate "Cancel", the mappings are [1, 0]. Clicking Cancel returns 1001, which
			// becomes index 1 and then 0.
			int curButtonNum = 0;
			// Buttons map back to the default (1), other (-1) and alternate (0) return values
			if (defaultButton != null && defaultButton.length() > 0)
			{
				modalAlert.addButtonWithTitle(defaultButton);
				modalButtonMappings[curButtonNum] = 1;
				curButtonNum++;
			}
			if (otherButton != null && otherButton.length() > 0)
			{
				modalAlert.addButtonWithTitle(otherButton);
				modalButtonMappings[curButtonNum] = -1;
				curButtonNum++;
			}
			if (alternateButton != null && alternateButton.length() > 0)
			{
				modalAlert.addButtonWithTitle(alternateButton);
				modalButtonMappings[curButtonNum] = 0;
			}
			modalAlert.setAlertStyle(alertStyle);
			// The selector signature must match modalAlertSheetDidEnd(NSAlert, int, Object). The
			// Class objects are loaded once and cached in static fields.
			modalAlert.beginSheet(window, this, new NSSelector("modalAlertSheetDidEnd",new Class[]{nsAlertClass == null ? (nsAlertClass = loadClass("com.apple.cocoa.application.NSAlert")) : nsAlertClass, Integer.TYPE, objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass}), null);
			// Blocks here until modalAlertSheetDidEnd calls stopModal, and by then
			// modalAlertReturnVal has been set.
			NSApplication.sharedApplication().runModalForWindow((NSWindow)modalAlert.window());
			NSApplication.sharedApplication().endSheet((NSWindow)modalAlert.window());
			((NSWindow)modalAlert.window()).orderOut(this);
		}
		else
		{
			// A style outside 0-2 shows no panel and returns 0.
			switch (alertStyle)
			{
				case 0:	// warning style
					modalAlertReturnVal = NSAlertPanel.runAlert(title, message, defaultButton, alternateButton, otherButton, window);
					break;
				case 1:	// informational style
					modalAlertReturnVal = NSAlertPanel.runInformationalAlert(title, message, defaultButton, alternateButton, otherButton, window);
					break;
				case 2:	// critical style
					modalAlertReturnVal = NSAlertPanel.runCriticalAlert(title, message, defaultButton, alternateButton, otherButton, window);
					break;
			}
		}
		return modalAlertReturnVal;
	}
	static Class nsAlertClass;
	static Class objectClass;
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
	 * be used inside an expression.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
