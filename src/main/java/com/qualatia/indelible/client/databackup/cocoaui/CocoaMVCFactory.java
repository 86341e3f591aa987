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
import com.qualatia.indelible.client.databackup.BackupSetManagementModel;
import com.qualatia.indelible.client.databackup.BackupStatusDisplayModel;
import com.qualatia.indelible.client.databackup.BackupStatusViewIF;
import com.qualatia.indelible.client.databackup.BurnSetupModel;
import com.qualatia.indelible.client.databackup.DataBackup;
import com.qualatia.indelible.client.databackup.Localizable;
import com.qualatia.indelible.client.databackup.LogFileSelectorModel;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.MainViewModel;
import com.qualatia.indelible.client.databackup.ManageVersionsModel;
import com.qualatia.indelible.client.databackup.PredefinedSetsSelectorModel;
import com.qualatia.indelible.client.databackup.PreferencesModel;
import com.qualatia.indelible.client.databackup.RestoreModel;
import com.qualatia.indelible.client.databackup.RestoreSubDirSelectorModel;
import com.qualatia.indelible.client.databackup.ScheduleListModel;
import com.qualatia.indelible.client.databackup.SplashScreenModel;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.scripting.Script;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Cocoa side of MVCFactory. The thread that calls doStartup becomes the UI thread and
 * DataBackup.main runs on a second thread. Other threads hand work to the UI thread by queueing a
 * DeferredEventProcessor and posting an event, which leads to runNextProcessor.
 */
public class CocoaMVCFactory extends MVCFactory implements Runnable
{
	SplashScreenView								splashScreen;
	MainView										mainScreen;
	VolumeDirectorySelectorView			destinationView;
	VolumeDirectorySelectorView			sourceView;
	BackupStatusViewIF									statusView;
	ScheduleBackupSheetView						scheduleSheet;
	ScheduleBackupSheetView						editScheduleSheet;
	RestoreSheetView							restoreSheet;
	RestoreSubDirSelectorViewSheet	subDirSheet;
	ScheduleListView							scheduleListWindow;
	LogFileSelectorSheetView					logFileSelectorSheet;
	ManageVersionsSheetView						manageVersionsSheet;
	HelpView                                    helpView;
	PreferencesViewSheet						preferencesView;
	PredefinedSetsSelectorSheet					predefinedSetSelectorSheet;
	BackupSetManagementView						backupSetManagementView;
	NotEnoughPrestageSpaceSheet					notEnoughPrestageSpaceSheet;
	
	DataBackupApp									application;
	Thread									uiThread;
	ArrayList<DeferredEventProcessor>				deferredProcessors;
	ArrayList<DeferredEventProcessor>				deferredAfterModalEndProcessors;
	NSPoint									eventPoint;
	BurnSetupModel								burnSetupModel;
	BurnSetupPanel								burnSetupPanel;
	
	/**
	 * Written by doModalAlert or by the sheet callback and read after the modal loop ends. These
	 * are single fields, so only one alert can be in progress at a time.
	 */
	private int										modalAlertReturnVal;
	/**
	 * Maps the position of each added alert button to the value returned to callers: 1 for
	 * button1, 0 for button2, -1 for button3. It has three slots because an alert has at most
	 * three buttons.
	 */
	private int[]									modalButtonMappings;
	NSAlert											modalAlert;

	public CocoaMVCFactory()
	{
		super();
		uiThread = null;
		destinationView = null;
		sourceView = null;
		statusView =  null;
		scheduleSheet = new ScheduleBackupSheetView();
		editScheduleSheet = new ScheduleBackupSheetView();
		restoreSheet = new RestoreSheetView();
		subDirSheet = new RestoreSubDirSelectorViewSheet();
		scheduleListWindow = new ScheduleListView();
		logFileSelectorSheet = new LogFileSelectorSheetView();
		manageVersionsSheet = new ManageVersionsSheetView();
		helpView = new HelpView();
		preferencesView = new PreferencesViewSheet();
		predefinedSetSelectorSheet = new PredefinedSetsSelectorSheet();
		backupSetManagementView = new BackupSetManagementView();
		notEnoughPrestageSpaceSheet = new NotEnoughPrestageSpaceSheet();
		deferredProcessors = new ArrayList<DeferredEventProcessor>();
		deferredAfterModalEndProcessors = new ArrayList<DeferredEventProcessor>();
		eventPoint = new NSPoint(0.0f, 0.0f);
		modalButtonMappings = new int[3];
	}

	/**
	 * Views and models can arrive in either order. Each register method and each model setter
	 * pushes the model into the view once both exist.
	 */
	public void registerBackupStatusView(BackupStatusViewIF newView)
	{
		statusView = newView;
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
		// Menus stay disabled until enableMenuBar(true) is called.
		mainScreen.setMenusEnabled(false);
	}

	@Override
	public void setMainViewModel(MainViewModel newMVM)
	{
		super.setMainViewModel(newMVM);
		if (mainScreen != null)
			mainScreen.setModel(getMainViewModel());
		if (scheduleSheet != null)
			scheduleSheet.setModel(getMainViewModel().getScheduleModel());
		// Every call gives the predefined-set sheet a new model.
		predefinedSetSelectorSheet.setModel(new PredefinedSetsSelectorModel());
	}

	@Override
	public void setBackupSetManagementModel(BackupSetManagementModel newBSMM)
	{
		super.setBackupSetManagementModel(newBSMM);
		if (backupSetManagementView != null)
			backupSetManagementView.setModel(newBSMM);
	}
	
	@Override
	public void setBackupStatusDisplayModel(BackupStatusDisplayModel newBSDM)
	{
		super.setBackupStatusDisplayModel(newBSDM);
		if (statusView != null)
			statusView.setModel(getBackupStatusDisplayModel());
	}
	
	@Override
	public void setSplashScreenModel(SplashScreenModel newSSM)
	{
		super.setSplashScreenModel(newSSM);
		if (splashScreen != null)
			splashScreen.setModel(getSplashScreenModel());
	}

	@Override
	public void setRestoreModel(RestoreModel newRM)
	{
		super.setRestoreModel(newRM);
		restoreSheet.setModel(getRestoreModel());
	}

	public void setScheduleListModel(ScheduleListModel newSLM)
	{
		super.setScheduleListModel(newSLM);
		scheduleListWindow.setModel(getScheduleListModel());
		// The edit schedule sheet is a special case.  It needs to be setup initially with
		// the options set when the schedule was defined.  Hence the model here is
		// getScheduleListModel().getScheduleBackupModel()
		editScheduleSheet.setModel(getScheduleListModel().getScheduleBackupModel());
	}

	public void setLogFileSelectorModel(LogFileSelectorModel newLFSM)
	{
		logFileSelectorSheet.setModel(newLFSM);
	}

	public void setPreferencesModel(PreferencesModel newModel)
	{
		preferencesView.setModel(newModel);
	}

	public void doStartup(DataBackupApp application)
	{
		this.application = application;
		uiThread = Thread.currentThread();
		// The application's main runs on its own thread; the current thread stays the UI thread
		Thread runThread = new Thread(this);
		runThread.start();
	}

	public void run()
	{
		// Element 0 is skipped and the rest are passed on. For example, 3 arguments give a
		// 2-element array. With one argument or none, main gets an empty array.
		NSArray args = NSSystem.arguments();
		String javaArgs[];
		if (args.count() > 1)
		{
			javaArgs = new String[args.count() - 1];
			for (int curArgNum = 1; curArgNum < args.count(); curArgNum++)
				javaArgs[curArgNum - 1] = (String) args.objectAtIndex(curArgNum);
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

	public int showMainScheduleDialog(boolean showUnscheduleButton)
	{
		return (scheduleSheet.showSheet(mainScreen.window, showUnscheduleButton));
	}

	public int showEditScheduleDialog(boolean showUnscheduleButton)
	{
		return (editScheduleSheet.showSheet(scheduleListWindow.scheduleListWindow, showUnscheduleButton));
	}

	public int showRestoreDialog()
	{
		return (restoreSheet.showSheet(mainScreen.window));
	}
	
	public int showRestoreSubDirSelectorDialog()
	{
		return subDirSheet.showSheet(restoreSheet.restoreSheet);
	}
	
	public void showManageBackupSetsDialog()
	{
		backupSetManagementView.showWindow(true);
	}

	public int showManageVersionsDialog()
	{
		return (manageVersionsSheet.showSheet(mainScreen.window));
	}
	
	public void showScheduleListWindow(boolean show)
	{
		scheduleListWindow.showWindow(show);
	}

	public Script showScriptSelectorDialog(Script editScript)
	{
		return (mainScreen.showScriptSelectorDialog(editScript));
	}

	public void showHelpView(boolean show)
	{
		helpView.showWindow(show);
	}

	public int showRegistrationInfoEntryWindow()
	{
		return (splashScreen.showRegistrationInfoEntrySheet());
	}

	public int showTrialExpiredScreen()
	{
		return (splashScreen.showTrialExpiredSheet());
	}
	
	public void showIncorrectPermissionsDialog()
	{
		splashScreen.showIncorrectPermissionsDialog();
	}

	public void showLogFileSelectorDialog()
	{
		// Does nothing until the log file sheet and the main window both exist.
		if (logFileSelectorSheet == null)
			return;
		if (mainScreen == null)
			return;
		if (mainScreen.window == null)
			return;
		logFileSelectorSheet.show(mainScreen.window);
	}

	public void fireEventsOnDispatchThread(DeferredEventProcessor processor)
	{
		// The processor must be queued before the event is posted, so the event's handling finds
		// it. Each call posts one event for one processor. This needs doStartup to have set
		// application first.
		synchronized(deferredProcessors)
		{
			deferredProcessors.add(processor);
		}
		// Event type 15 is an application-defined event
		NSEvent deferEvent = NSEvent.otherEvent(15, eventPoint, 0, 0.0, 0, null, (short)0, 0, 0);
		application.postEvent(deferEvent, false);
	}
	
	public Thread getUIEventLoopThread()
	{
		return uiThread;
	}
	
	public boolean isEventDispatchThread()
	{
		// False for every thread before doStartup, because uiThread is still null then.
		return Thread.currentThread().equals(uiThread);
	}
	
	/**
	 * Run the next item of stuff that's on the processor list
	 * and return true, return false if there's nothing to do
	 */
	public boolean runNextProcessor()
	{
		boolean doneIt = false;
		DeferredEventProcessor curProcessor = null;
		synchronized(deferredAfterModalEndProcessors)
		{
			if (!isRunningModalDialog() && deferredAfterModalEndProcessors.size() > 0)
			{
				curProcessor = deferredAfterModalEndProcessors.get(0);
				deferredAfterModalEndProcessors.remove(0);
			}
		}
		if (curProcessor != null)
		{
			doneIt = true;
			curProcessor.fireDeferredEvent();
			return true;
		}
		synchronized(deferredProcessors)
		{
			if (deferredProcessors.size() == 0)
				return doneIt;
			curProcessor = deferredProcessors.get(0);
			deferredProcessors.remove(0);
			doneIt = true;
		}
		curProcessor.fireDeferredEvent();
		return doneIt;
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

	@Override
	public void showConnectionFailureDialog()
	{
		splashScreen.showConnectionFailureDialog();
	}

	public void showPreferencesDialog()
	{
		preferencesView.showSheet(mainScreen.window);
	}
	
	public boolean showShouldCheckForUpdatesDialog()
	{
		return mainScreen.showShouldCheckForUpdatesDialog();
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
	 * Sheet-end callback for doModalAlert. It has to stay public with this signature for the
	 * NSSelector lookup. A return code outside 1000..1002 falls through to position 0, the first
	 * button added.
	 */
	public void modalAlertSheetDidEnd(NSAlert alert, int returnCode, Object contextInfo)
	{
		int buttonNum = 0;
		switch(returnCode)
		{
		case 1000:	// first button
			buttonNum = 0;
			break;
			
		case 1001:	// second button
			buttonNum = 1;
			break;
			
		case 1002:	// third button
			buttonNum = 2;
			break;
		}
		modalAlertReturnVal = modalButtonMappings[buttonNum];
		// Ends the runModalForWindow loop started in doModalAlert, which then returns
		// modalAlertReturnVal.
		NSApplication.sharedApplication().stopModal();
	}
	
	/**
	 * Opens a sheet with the given message and buttons
	 * Button 1 is the preferred button and is marked as the default button
	 * Button 2 is the secondary button
	 * Button 3 is an optional third button
	 * 
	 * @param messageText
	 * @param informativeText
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param modalWindow
	 * @return - 1, 0 or -1 depending on which button the user hit.
	 */
	public int runAlertSheet(String messageText, String informativeText, String button1,
			String button2, String button3, NSWindow modalWindow)
	{
		return this.runInformationalAlertSheet(messageText, informativeText, button1, button2, button3, modalWindow);
	}

	/**
	 * Opens an informational sheet with the given message and buttons
	 * Button 1 is the preferred button and is marked as the default button
	 * Button 2 is the secondary button
	 * Button 3 is an optional third button
	 * 
	 * @param messageText
	 * @param informativeText
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param modalWindow
	 * @return - 1, 0 or -1 depending on which button the user hit.
	 */
	public int runInformationalAlertSheet(String messageText, String informativeText, String button1,
			String button2, String button3, NSWindow modalWindow)
	{
		return doModalAlert(messageText, informativeText, button1, button2, button3, modalWindow, NSAlert.InformationalAlertStyle, true);
	}

	/**
	 * Opens a warning sheet with the given message and buttons
	 * Button 1 is the preferred button and is marked as the default button
	 * Button 2 is the secondary button
	 * Button 3 is an optional third button
	 * 
	 * @param messageText
	 * @param informativeText
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param modalWindow
	 * @return - 1, 0 or -1 depending on which button the user hit.
	 */
	public int runWarningAlertSheet(String messageText, String informativeText, String button1,
			String button2, String button3, NSWindow modalWindow)
	{
		return doModalAlert(messageText, informativeText, button1, button2, button3, modalWindow, NSAlert.WarningAlertStyle, true);
	}

	/**
	 * Opens a critical sheet with the given message and buttons
	 * Button 1 is the preferred button and is marked as the default button
	 * Button 2 is the secondary button
	 * Button 3 is an optional third button
	 * 
	 * @param messageText
	 * @param informativeText
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param modalWindow
	 * @return - 1, 0 or -1 depending on which button the user hit.
	 */
	public int runCriticalAlertSheet(String messageText, String informativeText, String button1,
			String button2, String button3, NSWindow modalWindow)
	{
		return doModalAlert(messageText, informativeText, button1, button2, button3, modalWindow, NSAlert.CriticalAlertStyle, true);
	}

	/**
	 * Opens a window with the given message and buttons
	 * Button 1 is the preferred button and is marked as the default button
	 * Button 2 is the secondary button
	 * Button 3 is an optional third button
	 * 
	 * @param messageText
	 * @param informativeText
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param modalWindow
	 * @return - 1, 0 or -1 depending on which button the user hit.
	 */
	public int runAlertDialog(String messageText, String informativeText, String button1,
			String button2, String button3, NSWindow modalWindow)
	{
		return this.runInformationalAlertDialog(messageText, informativeText, button1, button2, button3, modalWindow);
	}

	/**
	 * Opens an informational window with the given message and buttons
	 * Button 1 is the preferred button and is marked as the default button
	 * Button 2 is the secondary button
	 * Button 3 is an optional third button
	 * 
	 * @param messageText
	 * @param informativeText
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param modalWindow
	 * @return - 1, 0 or -1 depending on which button the user hit.
	 */
	public int runInformationalAlertDialog(String messageText, String informativeText, String button1,
			String button2, String button3, NSWindow modalWindow)
	{
		return doModalAlert(messageText, informativeText, button1, button2, button3, modalWindow, NSAlert.InformationalAlertStyle, false);
	}

	/**
	 * Opens a warning window with the given message and buttons
	 * Button 1 is the preferred button and is marked as the default button
	 * Button 2 is the secondary button
	 * Button 3 is an optional third button
	 * 
	 * @param messageText
	 * @param informativeText
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param modalWindow
	 * @return - 1, 0 or -1 depending on which button the user hit.
	 */
	public int runWarningAlertDialog(String messageText, String informativeText, String button1,
			String button2, String button3, NSWindow modalWindow)
	{
		return doModalAlert(messageText, informativeText, button1, button2, button3, modalWindow, NSAlert.WarningAlertStyle, false);
	}

	/**
	 * Opens a critical window with the given message and buttons
	 * Button 1 is the preferred button and is marked as the default button
	 * Button 2 is the secondary button
	 * Button 3 is an optional third button
	 *
	 * @param messageText
	 * @param informativeText
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param modalWindow
	 * @return - 1, 0 or -1 depending on which button the user hit.
	 */
	public int runCriticalAlertDialog(String messageText, String informativeText, String button1,
			String button2, String button3, NSWindow modalWindow)
	{
		return doModalAlert(messageText, informativeText, button1, button2, button3, modalWindow, NSAlert.CriticalAlertStyle, false);
	}

	/**
	 * Opens a sheet or a window with the given message and buttons
	 * Button 1 is the preferred button and is marked as the default button
	 * Button 2 is the secondary button
	 * Button 3 is an optional third button
	 * 
	 * @param messageText
	 * @param informativeText
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param modalWindow
	 * @param style - 0 warning, 1 informational, 2 critical
	 * @param modalSheet - true to run as a sheet on modalWindow
	 * @return - 1, 0 or -1 depending on which button the user hit.
	 */
	public int doModalAlert(String messageText, String informativeText, String button1,
			String button2, String button3, NSWindow modalWindow, int style, boolean modalSheet)
	{
		// Both the runModal path and the sheet callback turn an alert result into a return value
		// through modalButtonMappings. Buttons are added in the order button1, button3, button2,
		// and null or empty ones are skipped, so positions shift. With all three: 1000→1, 1001→-1,
		// 1002→0. With no button3: 1000→1, 1001→0.
		modalAlertReturnVal = 0;	// Must default to cancel
		
		// Only OS major version 10 with minor 4 or higher takes the NSAlert path. Any other
		// version uses NSAlertPanel, whose result is returned as is, without going through
		// modalButtonMappings.
		if (SystemInfo.getSystemInfo().getOsMajorVersion() == 10 && SystemInfo.getSystemInfo().getOsMinorVersion() >= 4)
		{
			modalAlert = new NSAlert();
			modalAlert.setMessageText(messageText);
			modalAlert.setInformativeText(informativeText);
			int curButtonNum = 0;
			if (button1 != null && button1.length() > 0)
			{
				modalAlert.addButtonWithTitle(button1);
				modalButtonMappings[curButtonNum] = NSAlertPanel.AlertDefaultReturn;
				curButtonNum++;
			}
			
			if (button3 != null && button3.length() > 0)
			{
				modalAlert.addButtonWithTitle(button3);
				modalButtonMappings[curButtonNum] = NSAlertPanel.AlertOtherReturn;
				curButtonNum++;
			}
			
			if (button2 != null && button2.length() > 0)
			{
				modalAlert.addButtonWithTitle(button2);
				modalButtonMappings[curButtonNum] = NSAlertPanel.AlertAlternateReturn;
			}
			modalAlert.setAlertStyle(style);
			if (modalSheet)
			{
				// The selector's name and parameter types (NSAlert, int, Object) must match
				// modalAlertSheetDidEnd exactly, or the sheet's end is never reported back.
				modalAlert.beginSheet(modalWindow, this, new NSSelector("modalAlertSheetDidEnd",
						new Class[]{NSAlert.class, Integer.TYPE, Object.class}),
						null);
					
				// This blocks until modalAlertSheetDidEnd calls stopModal. modalAlertReturnVal has
				// been set by then.
				NSApplication.sharedApplication().runModalForWindow(modalWindow);
			}
			else
			{
				// runModal returns 1000 for the first button, 1001 for the second, 1002 for the third
				int buttonNum = modalAlert.runModal() - 1000;
				// A result outside 1000..1002 leaves the default of 0.
				if (buttonNum >= 0 && buttonNum < modalButtonMappings.length)
					modalAlertReturnVal = modalButtonMappings[buttonNum];
			}
		}
		else
		{
			switch(style)
			{
			case NSAlert.WarningAlertStyle:
				modalAlertReturnVal = NSAlertPanel.runAlert(messageText, informativeText, button1, button2, button3, modalWindow);
				break;
				
			case NSAlert.InformationalAlertStyle:
				modalAlertReturnVal = NSAlertPanel.runInformationalAlert(messageText, informativeText, button1, button2, button3, modalWindow);
				break;
				
			case NSAlert.CriticalAlertStyle:
				modalAlertReturnVal = NSAlertPanel.runCriticalAlert(messageText, informativeText, button1, button2, button3, modalWindow);
				break;
			}
		}
		return modalAlertReturnVal;
	}

	@Override
	public BurnSetupProperties selectBurnDevice(DiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum)
	{
		// The model is reused across calls and reset with the values for each call. The panel is
		// created once and keeps that model.
		if (burnSetupModel == null)
			burnSetupModel = new BurnSetupModel();
		burnSetupModel.setDiscBurning(discBurning);
		burnSetupModel.setExecutingBackupName(executingBackupName);
		burnSetupModel.setNewVolumeName(newVolumeName);
		burnSetupModel.setCopyNum(copyNum);
		if (burnSetupPanel == null)
		{
			burnSetupPanel = new BurnSetupPanel();
			burnSetupPanel.setModel(burnSetupModel);
		}
		ShowBurnDeviceSelectionDialogDeferred showDialog = new ShowBurnDeviceSelectionDialogDeferred(burnSetupPanel, this, mainScreen.window);
		// The dialog runs on the UI thread. This thread then waits for the result in
		// getBurnDeviceProperties.
		fireEventsOnDispatchThread(showDialog);
		BurnSetupProperties burnDeviceProperties = null;
		try
		{
			burnDeviceProperties = showDialog.getBurnDeviceProperties();
		} catch (InterruptedException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Select interrupted"), e);
		}
		// A null result, either cancelled or interrupted, aborts the current plan, and null is
		// still returned.
		if (burnDeviceProperties == null)
		{
			try
			{
				getExecutorControl().abortCurrentPlan();
			} catch (RemoteException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Got RemoteException trying to abort plan"));
			}
		}
		return burnDeviceProperties;
	}
	
	public boolean shouldContinueAfterError(BurnFailedException e) throws RemoteException
	{

		String failedMessage = MessageFormat.format(Localizable.getString("CocoaMVCFactory.DiscBurnFailedMsg"), new Object[]{e.getReason()});
		// Retry maps to 1 and Abort to 0. The third button is empty, so only two buttons are
		// shown. Only Abort returns false.
		int dialogVal = this.runCriticalAlertSheet(Localizable.getString("CocoaMVCFactory.BurnFailedTitle"), failedMessage, Localizable.getString("CocoaMVCFactory.Retry"), 
								Localizable.getString("CocoaMVCFactory.Abort"), "", mainScreen.window);
		if (dialogVal == 0)
			return false;
		return true;
	}
	
	public boolean isRunningModalDialog()
	{
		return application.isModal();
	}
	
	/**
	 * The processor waits here until runNextProcessor sees that no modal dialog is running.
	 */
	public void runAfterModalFinished(DeferredEventProcessor runAfterModalProcessor)
	{
		deferredAfterModalEndProcessors.add(runAfterModalProcessor);
	}

	public ClientFile selectNextVolumeForRestore(String[] currentVolumeNames,  MediaID[] validMediaID) throws IOException
	{
		// Same hand-off as selectBurnDevice. The result is null if the wait is interrupted.
		SelectNextVolumeDeferred volumeSelector = new SelectNextRestoreVolumeDeferred(this, currentVolumeNames, validMediaID);
		fireEventsOnDispatchThread(volumeSelector);
		ClientFile returnVolume = null;
		try
		{
			returnVolume = volumeSelector.getSelectedVolume();
		} catch (InterruptedException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return returnVolume;
	}

	@Override
	public ClientFile loadSpecificVolume(VolumeInfo desiredVolume) throws IOException
	{
		SelectSpecificRestoreVolumeDeferred volumeSelector = new SelectSpecificRestoreVolumeDeferred(this, desiredVolume.getMediaName(), desiredVolume.getMediaID());
		fireEventsOnDispatchThread(volumeSelector);
		ClientFile returnVolume = null;
		try
		{
			returnVolume = volumeSelector.getSelectedVolume();
		} catch (InterruptedException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return returnVolume;
	}

	public boolean showPredefinedSetSelectorSheet(NSWindow parentWindow)
	{
		return predefinedSetSelectorSheet.showSheet(parentWindow);
	}

	@Override
	public void editQuickBackupSet(int quickBackupNumber)
	{
		mainScreen.model.setOperationSet(quickBackupNumber);
		mainScreen.window.orderFront(this);
		mainScreen.controller.showBackupOptions(true);
	}

	@Override
	public void newBackupSet()
	{
		mainScreen.window.orderFront(this);
		mainScreen.newSetPressed(this);
		
	}

	@Override
	public int useLimitedPrestagingSpaceOK(long totalSpaceNeeded, long spaceNeeded, long totalSpaceRequested)
	{
		boolean keepAsking = true;
		int retVal = 0;
		while(keepAsking)
		{
			// The third value is totalSpaceRequested - spaceNeeded. For example, requested 500 and
			// needed 200 gives 300.
			String message = MessageFormat.format(Localizable.getString("CocoaMVCFactory.NotEnoughSpaceToPrestageMsg"), new Long(totalSpaceNeeded), new Long(spaceNeeded), new Long(totalSpaceRequested - spaceNeeded));
			retVal = notEnoughPrestageSpaceSheet.showSheet(mainScreen.window, message);
			// Result 1 has to be confirmed with askUserReallyAbort. If the user declines, the
			// sheet is shown again, so 1 is returned only once it is confirmed.
			if (retVal == 1)
				keepAsking = askUserReallyAbort(mainScreen.window);
			else
				keepAsking = false;
		}
		return retVal;
	}

	public boolean askUserReallyAbort(NSWindow parentSheet)
	{
		boolean keepAsking = true;
		// No is button1 and maps to 1, Yes is button2 and maps to 0. Only Yes stops the asking.
		int retVal = this.runAlertSheet(Localizable.getString("CocoaMVCFactory.ReallyStopBackupTitle"), 
				Localizable.getString("CocoaMVCFactory.DeviceSelectionCancelledMsg"), 
				Localizable.getString("CocoaMVCFactory.No"), Localizable.getString("CocoaMVCFactory.Yes"), null, parentSheet);
		if (retVal == 0)
			keepAsking = false;
		return keepAsking;
	}

}
