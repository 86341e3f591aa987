/*
 * Cocoa-side MVC factory that keeps the native views (splash screen, main window, sheets and
 * windows) and binds each model to its view, whichever of the two is set first. It opens dialogs
 * and sheets, mostly attached to the main window's native window, and passes alerts to the native
 * factory. Work for the UI thread waits in two queues. fireEventsOnDispatchThread and
 * runAfterModalFinished add to them and post a wake-up through the application, and
 * runNextProcessor takes one item per call. The burn, restore-volume and prestaging methods wrap
 * their dialog in a deferred object, queue it behind any modal dialog and read the answer from its
 * getter. doStartup must run on the UI thread before the queues or the thread checks are used.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.BackupSetManagementModel;
import com.qualatia.indelible.client.databackup.BackupStatusDisplayModel;
import com.qualatia.indelible.client.databackup.BackupStatusViewIF;
import com.qualatia.indelible.client.databackup.BurnSetupModel;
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
import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaMVCNativeFactory;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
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

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class CocoaMVCFactory extends MVCFactory
{
	/**
	 * Built with this factory as its owner; doModalAlert hands every alert variant to it.
	 */
	CocoaMVCNativeFactory nativeFactory = new CocoaMVCNativeFactory(this);
	/**
	 * Filled in by the register methods; null until the native side registers the view.
	 */
	SplashScreenView splashScreen;
	MainView mainScreen;
	VolumeDirectorySelectorView destinationView;
	VolumeDirectorySelectorView sourceView;
	BackupStatusViewIF statusView;
	/**
	 * Bound to the main view model's schedule model, while editScheduleSheet below gets the
	 * schedule list model's backup model.
	 */
	ScheduleBackupSheetView scheduleSheet = new ScheduleBackupSheetView();
	ScheduleBackupSheetView editScheduleSheet = new ScheduleBackupSheetView();
	RestoreSheetView restoreSheet = new RestoreSheetView();
	RestoreSubDirSelectorViewSheet subDirSheet = new RestoreSubDirSelectorViewSheet();
	ScheduleListView scheduleListWindow = new ScheduleListView();
	LogFileSelectorSheetView logFileSelectorSheet = new LogFileSelectorSheetView();
	ManageVersionsSheetView manageVersionsSheet = new ManageVersionsSheetView();
	PreferencesViewSheet preferencesView = new PreferencesViewSheet();
	PredefinedSetsSelectorSheet predefinedSetSelectorSheet = new PredefinedSetsSelectorSheet();
	BackupSetManagementView backupSetManagementView = new BackupSetManagementView();
	NotEnoughPrestageSpaceSheet notEnoughPrestageSpaceSheet = new NotEnoughPrestageSpaceSheet();
	DataBackupApp application;
	/**
	 * Recorded by doStartup; before that isEventDispatchThread is false on every thread.
	 */
	Thread uiThread = null;
	/**
	 * FIFO of processors that may run at any time; every access holds this list's monitor because
	 * producers run on other threads.
	 */
	ArrayList <DeferredEventProcessor> deferredProcessors = new ArrayList<DeferredEventProcessor>();
	/**
	 * FIFO of processors held back while isRunningModalDialog is true, so they never open a second
	 * modal dialog over an open one.
	 */
	ArrayList <DeferredEventProcessor> deferredAfterModalEndProcessors = new ArrayList<DeferredEventProcessor>();
	
	/**
	 * Set by showSplashScreen and showMainScreen; showUninstaller uses both, and mainScreenShown
	 * also feeds isRunningModalDialog.
	 */
	boolean splashScreenShown = false;
	boolean mainScreenShown = false;
	
	/**
	 * Results of doModalAlert; callers here test only kAlternateReturn (0), so -1 and -2 are
	 * treated like the default button.
	 */
	public final static int kDefaultReturn = 1;
	public final static int kAlternateReturn = 0;
	public final static int kOtherReturn = -1;
	public final static int kErrorReturn = -2;
	
	/**
	 * Results of the not-enough-prestage-space sheet, tested by
	 * useLimitedPrestagingSpaceOKOnCurrentThread.
	 */
	public final static int kOKButton = 1;
	public final static int kCancelButton = 0;
	
    /**
     * Alert styles passed through doModalAlert to the native factory.
     */
    public final static int NSWarningAlertStyle	= 0;
    public final static int NSInformationalAlertStyle = 1;
    public final static int NSCriticalAlertStyle = 2;

	/**
	 * The model may already be set at registration; if not, setBackupStatusDisplayModel binds it
	 * later, so either order ends bound.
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
	/**
	 * Menus start disabled when the main window registers; enableMenuBar turns them on later.
	 */
	public void registerMainScreen(MainView newMainScreen)
	{
		mainScreen = newMainScreen;
		if (getMainViewModel() != null)
			mainScreen.setModel(getMainViewModel());
		mainScreen.setMenusEnabled(false);
	}
	/**
	 * Binds the new model to the main window if registered and its schedule model to
	 * scheduleSheet, which is always non-null. A null model fails at getScheduleModel. Each call
	 * also gives the predefined-sets sheet a fresh model.
	 */
	public void setMainViewModel(MainViewModel newMVM)
	{
		super.setMainViewModel(newMVM);
		if (mainScreen != null)	// TODO - synchronize
			mainScreen.setModel(getMainViewModel());
		
		if (scheduleSheet != null)
			scheduleSheet.setModel(getMainViewModel().getScheduleModel());
		
		predefinedSetSelectorSheet.setModel(new PredefinedSetsSelectorModel());
	}
	public void setBackupSetManagementModel(BackupSetManagementModel newBSMM)
	{
		super.setBackupSetManagementModel(newBSMM);
		if (backupSetManagementView != null)
			backupSetManagementView.setModel(newBSMM);
	}
	public void setBackupStatusDisplayModel(BackupStatusDisplayModel newBSDM)
	{
		super.setBackupStatusDisplayModel(newBSDM);
		if (statusView != null)	// TODO - synchronize
			statusView.setModel(getBackupStatusDisplayModel());
	}
	public void setSplashScreenModel(SplashScreenModel newSSM)
	{
		super.setSplashScreenModel(newSSM);
		if (splashScreen != null)	// TODO - synchronize
			splashScreen.setModel(getSplashScreenModel());
	}
	
	public void setRestoreModel(RestoreModel newRM)
	{
		super.setRestoreModel(newRM);
		restoreSheet.setModel(getRestoreModel());
	}
	
	/**
	 * Both the schedule list window and the edit-schedule sheet take parts of the same list model,
	 * so a null model fails here.
	 */
	public void setScheduleListModel(ScheduleListModel newSLM)
	{
		super.setScheduleListModel(newSLM);
		scheduleListWindow.setModel(getScheduleListModel());
		editScheduleSheet.setModel(getScheduleListModel().getScheduleBackupModel());
	}
	
	/**
	 * The model goes only to the sheet, without passing it to the superclass setter; the same
	 * holds for setPreferencesModel and setManageVersionsModel.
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
	 * Must be called on the UI event thread, because that thread becomes the dispatch thread for
	 * isEventDispatchThread.
	 */
	public void doStartup(DataBackupApp application)
	{
		this.application = application;
		uiThread = Thread.currentThread();
	}
	
	public void showSplashScreen(boolean show)
	{
		if (splashScreen == null)
			System.err.println("splashScreen is null");
		splashScreen.showWindow(show);
		splashScreenShown = show;
	}

	public void showMainScreen(boolean show)
	{
		mainScreen.showWindow(show);
		mainScreenShown = show;
	}
	
	
	/**
	 * Runs the sheet on the main window and returns the sheet's own result code; the other
	 * show...Dialog methods returning int work the same way.
	 */
	public int showMainScheduleDialog(boolean showUnscheduleButton)
	{
		return scheduleSheet.showSheet(mainScreen.getNativeWindow(), showUnscheduleButton);
	}

	/**
	 * Attached to the schedule list window, not the main window, since editing starts from that
	 * list.
	 */
	public int showEditScheduleDialog(boolean showUnscheduleButton)
	{
		return editScheduleSheet.showSheet(scheduleListWindow.nativeView, showUnscheduleButton);
	}
	public int showRestoreDialog()
	{
		return restoreSheet.showSheet(mainScreen.getNativeWindow());
	}

	/**
	 * The same sub-directory sheet serves restore (here) and version management
	 * (showManageVersionsSubDirSelectorDialog), attached to whichever sheet is open.
	 */
	public int showRestoreSubDirSelectorDialog()
	{
		return subDirSheet.showSheet(restoreSheet.nativeView);
	}

	public void showManageBackupSetsDialog()
	{
		backupSetManagementView.showWindow(true);
	}
	
	public int showManageVersionsDialog()
	{
		return manageVersionsSheet.showSheet(mainScreen.getNativeWindow());
	}
	
	public void showScheduleListWindow(boolean show)
	{
		scheduleListWindow.showWindow(show);
	}

	public Script showScriptSelectorDialog(Script editScript)
	{
		return mainScreen.showScriptSelectorDialog(editScript);
	}

	public void showHelpView(boolean show)
	{
		if (show)
		{
			// Opens the bundled Manual.pdf from the application's resources; hiding (false) does
			// nothing.
			SystemInfo.getSystemInfo().displayPDFFile(new File(application.getResourcesFilePath("Manual", "pdf")));
		}
	}
	
	public int showRegistrationInfoEntryWindow()
	{
		int retVal = splashScreen.showRegistrationInfoEntrySheet();
		return retVal;
	}
	
	public int showTrialExpiredScreen()
	{
		int retVal = splashScreen.showTrialExpiredSheet();
		return retVal;
	}
	
	public void showIncorrectPermissionsDialog()
	{
		splashScreen.showIncorrectPermissionsDialog();
	}

	/**
	 * Returns quietly until the main window and its native window exist.
	 */
	public void showLogFileSelectorDialog()
	{
		if (logFileSelectorSheet == null)
			return;
		if (mainScreen == null)
			return;
		if (mainScreen.getNativeWindow() == null)
			return;
		logFileSelectorSheet.show(mainScreen.getNativeWindow());
	}
	
	
	/**
	 * Queues the processor under the list lock, then posts a wake-up event through the
	 * application. The processor runs later, when runNextProcessor takes it.
	 */
	public void fireEventsOnDispatchThread(DeferredEventProcessor processor)
	{
		synchronized(deferredProcessors)
		{
			deferredProcessors.add(processor);
		}
		application.postEventToWakeupDeferred();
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
	 * Runs at most one processor per call and returns true if it ran one. The after-modal queue
	 * goes first, but only when no modal dialog is up. Example: queue A is after-modal, queue B
	 * ordinary, and a sheet is showing: this call runs B; a later call, with the sheet closed,
	 * runs A. Processors fire outside the locks, so they may queue more work.
	 */
	public boolean runNextProcessor()
	{
		DeferredEventProcessor curProcessor = null;
		synchronized(deferredAfterModalEndProcessors)
		{
			if (!isRunningModalDialog()	&& deferredAfterModalEndProcessors.size() > 0)	// We check whether another modal dialog is still running because we don't want to pop a new one up
			{
				curProcessor = deferredAfterModalEndProcessors.get(0);
				deferredAfterModalEndProcessors.remove(0);
			}
		}
		if (curProcessor != null)
		{
			curProcessor.fireDeferredEvent();
			return true;			
		}
		synchronized(deferredProcessors)
		{
			if (deferredProcessors.size() == 0)
				return false;
			curProcessor = deferredProcessors.get(0);
			deferredProcessors.remove(0);
		}
		curProcessor.fireDeferredEvent();
		return true;
	}
	
	public void enableMenuBar(boolean enable)
	{
		if (mainScreen != null)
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
		preferencesView.showSheet(mainScreen.getNativeWindow());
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
		return subDirSheet.showSheet(manageVersionsSheet.getNativeView());
	}

	
	/**
	 * Plain runAlertSheet and runAlertDialog map to the informational style. The last doModalAlert
	 * argument chooses sheet (true) or dialog (false).
	 */
	public int runAlertSheet(String title, String message, String defaultButton,
			String alternateButton, String otherButton,
			CocoaNativeObjectBase window)
	{
		return runInformationalAlertSheet(title, message, defaultButton, alternateButton,
				otherButton, window);
	}

	public int runInformationalAlertSheet(String title, String message,
			String defaultButton, String alternateButton, String otherButton,
			CocoaNativeObjectBase window)
	{
		return doModalAlert(title, message, defaultButton, alternateButton, otherButton, window, NSInformationalAlertStyle, true);
	}

	public int runWarningAlertSheet(String title, String message,
			String defaultButton, String alternateButton, String otherButton,
			CocoaNativeObjectBase window)
	{
		return doModalAlert(title, message, defaultButton, alternateButton, otherButton, window, NSWarningAlertStyle, true);
	}

	public int runCriticalAlertSheet(String title, String message,
			String defaultButton, String alternateButton, String otherButton,
			CocoaNativeObjectBase window)
	{
		return doModalAlert(title, message, defaultButton, alternateButton, otherButton, window, NSCriticalAlertStyle, true);
	}

	public int runAlertDialog(String title, String message,
			String defaultButton, String alternateButton, String otherButton,
			CocoaNativeObjectBase window)
	{
		return runInformationalAlertDialog(title, message, defaultButton,
				alternateButton, otherButton, window);
	}

	public int runInformationalAlertDialog(String title, String message,
			String defaultButton, String alternateButton, String otherButton,
			CocoaNativeObjectBase window)
	{
		return doModalAlert(title, message, defaultButton, alternateButton, otherButton, window, NSInformationalAlertStyle, false);
	}

	public int runWarningAlertDialog(String title, String message,
			String defaultButton, String alternateButton, String otherButton,
			CocoaNativeObjectBase window)
	{
		return doModalAlert(title, message, defaultButton, alternateButton, otherButton, window, NSWarningAlertStyle, false);
	}

	public int runCriticalAlertDialog(String title, String message,
			String defaultButton, String alternateButton, String otherButton,
			CocoaNativeObjectBase window)
	{
		return doModalAlert(title, message, defaultButton, alternateButton, otherButton, window, NSCriticalAlertStyle, false);
	}

	public int doModalAlert(String title, String message,
			String defaultButton, String alternateButton, String otherButton,
			CocoaNativeObjectBase window, int alertStyle, boolean runSheet)
	{
		return nativeFactory.doModalAlert(title, message, defaultButton, alternateButton, otherButton,
				window, alertStyle, runSheet);
	}
	
    BurnSetupModel burnSetupModel;
    BurnSetupPanel burnSetupPanel;
    
	/**
	 * Runs on a worker thread. The model and panel are created once and reused; the panel is bound
	 * only when first built, and later calls just refresh the model's fields. The device dialog is
	 * queued behind any modal dialog and its properties are read back. A null result aborts the
	 * current plan. Null comes from cancelling or from an interrupt, which is logged.
	 */
	public BurnSetupProperties selectBurnDevice(DiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum)
	{
        try
        {
            if (burnSetupModel == null)
                burnSetupModel = new BurnSetupModel();
            burnSetupModel.setDiscBurning(discBurning);
            burnSetupModel.setExecutingBackupName(executingBackupName);
	        burnSetupModel.setNewVolumeName(newVolumeName);
	        burnSetupModel.setCopyNum(copyNum);
	        
            // Later calls reuse this panel, which keeps its first binding to burnSetupModel.
            if (burnSetupPanel == null)
            {
                burnSetupPanel = new BurnSetupPanel();
                burnSetupPanel.setModel(burnSetupModel);
            }
            ShowBurnDeviceSelectionDialogDeferred showDialog = new ShowBurnDeviceSelectionDialogDeferred(burnSetupPanel, this, mainScreen.getNativeWindow());
            runAfterModalFinished(showDialog);
            BurnSetupProperties burnDeviceProperties = null;
            try {
				burnDeviceProperties = showDialog.getBurnDeviceProperties();
			} catch (InterruptedException e) {
	            Logger.getLogger(getClass()).error(new ErrorLogMessage("Select interrupted"), e);
			}
            if (burnDeviceProperties == null)
            {
                try {
					getExecutorControl().abortCurrentPlan();
				} catch (RemoteException e) {
		            Logger.getLogger(getClass()).error(new ErrorLogMessage("Got RemoteException trying to abort plan"));
				}
            }
            return burnDeviceProperties;
        }
        catch (Throwable t)
        {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Got exception trying to select burn device"), t);
            throw new InternalError("Got exception "+t.getMessage()+" trying to select burn device");
        }
	}

	@Override
	public boolean shouldContinueAfterError(BurnFailedException e)
			throws RemoteException
	{
		// The dialog itself runs later on the UI thread through
		// shouldContinueAfterErrorOnCurrentThread; an interrupt while waiting gives false.
		ShouldContinueAfterErrorDeferred dialogRunner = new ShouldContinueAfterErrorDeferred(this, e);
		runAfterModalFinished(dialogRunner);
		boolean returnValue = false;
		try {
			returnValue = dialogRunner.getReturnValue();
		} catch (InterruptedException e1) {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e1);
		}
		return returnValue;
	}
	
	/**
	 * Retry is the default and Abort the alternate button. Only Abort (kAlternateReturn) returns
	 * false; any other code, kErrorReturn included, returns true.
	 */
	public boolean shouldContinueAfterErrorOnCurrentThread(BurnFailedException e)
	{
        String failedMessage = MessageFormat.format(Localizable.getString("CocoaMVCFactory.DiscBurnFailedMsg"), e.getReason());
        int dialogVal = runCriticalAlertSheet(Localizable.getString("CocoaMVCFactory.BurnFailedTitle"), failedMessage, Localizable.getString("CocoaMVCFactory.Retry"), Localizable.getString("CocoaMVCFactory.Abort"), "", mainScreen.getNativeWindow());
        if (dialogVal == CocoaMVCFactory.kAlternateReturn)
            return false;
        return true;
	}
	
	/**
	 * Counts as modal when the application is modal, when a sheet is on the main window, or when
	 * the main window has not been shown, so after-modal work stays queued until the main window
	 * appears.
	 */
	public boolean isRunningModalDialog()
	{
		return application.isModal() || !mainScreenShown || mainScreen.isDisplayingSheet();
	}
	/**
	 * Same as fireEventsOnDispatchThread but into the queue that waits for modal dialogs to end.
	 */
	public void runAfterModalFinished(DeferredEventProcessor runAfterModalProcessor)
	{
		synchronized(deferredAfterModalEndProcessors)
		{
			deferredAfterModalEndProcessors.add(runAfterModalProcessor);
		}
		application.postEventToWakeupDeferred();
	}

	@Override
	public ClientFile selectNextVolumeForRestore(String[] volumeNames,
			MediaID[] validMediaIDs)
			throws IOException
	{
		// Runs the volume chooser on the UI thread; an interrupt while waiting is logged and gives
		// null.
		SelectNextVolumeDeferred volumeSelector = new SelectNextRestoreVolumeDeferred(this, volumeNames, validMediaIDs);
		runAfterModalFinished(volumeSelector);
		ClientFile returnVolume = null;
		try {
			returnVolume = volumeSelector.getSelectedVolume();
		} catch (InterruptedException e) {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return returnVolume;
	}

	@Override
	public ClientFile loadSpecificVolume(VolumeInfo desiredVolume)
			throws IOException
	{
		// Only the wanted volume's media name and ID go to the deferred chooser; null on
		// interrupt, as above.
		SelectSpecificRestoreVolumeDeferred volumeSelector = new SelectSpecificRestoreVolumeDeferred(this, desiredVolume.getMediaName(), desiredVolume.getMediaID());
		runAfterModalFinished(volumeSelector);
		ClientFile returnVolume = null;
		try {
			returnVolume = volumeSelector.getSelectedVolume();
		} catch (InterruptedException e) {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return returnVolume;
	}
	
	@Override
	public boolean showPredefinedSetSelectorSheet(CocoaNativeObjectBase parentWindow)
	{
		return predefinedSetSelectorSheet.showSheet(parentWindow);
	}

	@Override
	public void editQuickBackupSet(int quickBackupNumber)
	{
		// Selects the quick-backup set in the main window's model, brings the window forward, and
		// opens the backup options.
		mainScreen.model.setOperationSet(quickBackupNumber);
		mainScreen.orderFront();
		mainScreen.controller.showBackupOptions(true);
	}

	@Override
	public void newBackupSet()
	{
		mainScreen.orderFront();
		mainScreen.newSetPressed();
	}

	@Override
	public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable)
	{
		// If the wait is interrupted the result stays kCancelButton.
		UseLimitedPrestagingSpaceOKDeferred dialogRunner = new UseLimitedPrestagingSpaceOKDeferred(this, spaceAvailable, prestagingSpaceAvailable, totalSpaceAvailable);
		runAfterModalFinished(dialogRunner);
		int returnValue = CocoaMVCFactory.kCancelButton;
		try {
			returnValue = dialogRunner.getReturnValue();
		} catch (InterruptedException e) {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return returnValue;
	}
	
	/**
	 * Warns the user that there isn't enough space to prestage files and asks whether they want to continue
	 */
	int useLimitedPrestagingSpaceOKOnCurrentThread(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable)
	{
		// Loops until the user gives a final answer. The message takes three numbers: available
		// space, prestaging space, and total minus prestaging. For example 100, 40 and 500 give
		// 100, 40 and 460. An OK press brings up askUserReallyAbort, and a No there shows this
		// sheet again; any other button ends the loop with that code.
		boolean keepAsking = true;
		int retVal = CocoaMVCFactory.kAlternateReturn;
		while (keepAsking)
		{
			String message = MessageFormat.format(Localizable.getString("CocoaMVCFactory.NotEnoughSpaceToPrestageMsg"), new Long(spaceAvailable), new Long(prestagingSpaceAvailable), new Long(totalSpaceAvailable-prestagingSpaceAvailable));
			retVal = notEnoughPrestageSpaceSheet.showSheet(mainScreen.getNativeWindow(), message);
			if (retVal == CocoaMVCFactory.kOKButton)
				keepAsking = askUserReallyAbort(mainScreen.getNativeWindow());
			else
				keepAsking = false;
		}
		return retVal;
	}
		
	/**
	 * No is the default and Yes the alternate, with no third button. Only Yes (kAlternateReturn)
	 * returns false, ending the caller's loop; any other code asks again.
	 */
	public boolean askUserReallyAbort(CocoaNativeObjectBase parentSheet)
	{
		boolean keepAsking = true;
		int retVal = runAlertSheet(Localizable.getString("CocoaMVCFactory.ReallyStopBackupTitle"), Localizable.getString("CocoaMVCFactory.DeviceSelectionCancelledMsg"), Localizable.getString("CocoaMVCFactory.No"), Localizable.getString("CocoaMVCFactory.Yes"), null, parentSheet);
		if (retVal == CocoaMVCFactory.kAlternateReturn)
			keepAsking = false;
		return keepAsking;
	}

	/**
	 * Shows the release notes
	 */
	@Override
	public void showReleaseNotes()
	{
		// Opens the bundled ReadMe.rtf in the system text editor.
		SystemInfo.getSystemInfo().openInTextEditor(new File(application.getResourcesFilePath("ReadMe", "rtf")));
	}

	public String getApplicationPath()
	{
		return application.getApplicationPath();
	}
	
	/**
	 * Runs the uninstaller from whichever screen is shown. If both are shown, the splash screen's
	 * status wins. Status 1 shows the completion message on each shown screen and exits the
	 * process; any other status just returns.
	 */
	public void showUninstaller()
	{
		int uninstallStatus = 0;
		if (mainScreenShown)
			uninstallStatus = mainScreen.showUninstaller();
		if (splashScreenShown)
			uninstallStatus = splashScreen.showUninstaller();
		
		if (uninstallStatus == 1)	// Uninstall successful
		{
			if (mainScreenShown)
				mainScreen.showUninstallCompletedSuccessfullyMessage();
			if (splashScreenShown)
				splashScreen.showUninstallCompletedSuccessfullyMessage();
			System.exit(0);
		}
	}
	
	public UninstallerModel getUninstallerModel()
	{
		// A new uninstaller model, bound to the current executor control and this factory, is
		// built on each call.
		return new MacOSXUninstallerModel(getExecutorControl(), this);
	}
	
	/**
	 * A set com.qualatia.util.libindelibleui property is loaded as a library file and skips
	 * version detection. Otherwise os.version needs at least two dot-separated numeric parts, or
	 * this throws. For example, 10.3.9 picks IndelibleUI-10.3, and 10.4 uses IndelibleUI with
	 * point "0".
	 */
	public static void loadNative()
	{
		if (System.getProperty("com.qualatia.util.libindelibleui") != null)
		{
			File library = new File(System.getProperty("com.qualatia.util.libindelibleui"));
			System.load(library.getAbsolutePath());
		}
		else
		{
			String indelibleLibName = "IndelibleUI";
			String osVersion=System.getProperties().getProperty("os.version");
			// nextToken throws when os.version has fewer than two parts, and parseInt throws on a
			// non-numeric major or minor part.
			StringTokenizer tokenizer = new StringTokenizer(osVersion, ".");
			String majorStr = tokenizer.nextToken();
			String minorStr = tokenizer.nextToken();
			String pointStr;
			if (tokenizer.hasMoreTokens())
				pointStr = tokenizer.nextToken();
			else
				pointStr = "0";
			int osMajorVersion = Integer.parseInt(majorStr);
			int osMinorVersion = Integer.parseInt(minorStr);
			// The point part is parsed only so a non-numeric value throws; its value is not used.
			Integer.parseInt(pointStr);
			if (osMajorVersion == 10 && osMinorVersion == 3)
			{
				indelibleLibName = "IndelibleUI-10.3";
			}
			try
			{
				System.loadLibrary(indelibleLibName);
			}
			catch (UnsatisfiedLinkError e)
			{
				String libIndelibleFullName = "lib"+indelibleLibName+".jnilib";
				File library = new File(System.getProperty("java.library.path"), libIndelibleFullName);
				System.load(library.getAbsolutePath());
			}
		}
	}	
}
