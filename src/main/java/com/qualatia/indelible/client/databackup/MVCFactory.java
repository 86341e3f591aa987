/*
 * Provides the platform-specific UI factory: getMVCFactory picks a concrete subclass from the
 * os.name property, builds it by reflection once, and hands that instance to every caller. The
 * factory also stores the models that the views share. Each model reference stays null until its
 * setter is called, so startup code must set the models before any view reads them through the
 * getters. The subclasses supply the dialogs and windows through the abstract show methods, and
 * these return the user's choice as an int or boolean.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BurnDeviceSelector;
import com.qualatia.indelible.client.RestoreVolumeSelector;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.OperationSetStorage;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.Volume;
import com.qualatia.util.scripting.Script;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

/**
 * Base for the platform UI factories. It holds the models the views share, and getMVCFactory
 * builds one concrete subclass per process.
 */
public abstract class MVCFactory implements CheckCorrectDispatchThread, BurnDeviceSelector, RestoreVolumeSelector
{

	OperationSetStorage	oss;
	ExecutionPlanStorage eps;
	/**
	 * Null until setExecutorControl is called.
	 */
	ExecutorControl executorControl;

	/**
	 * Written only inside the class lock in getMVCFactory, and set at most once by the code here.
	 */
	static MVCFactory mvcFactory = null;
	

	/**
	 * Each model field below is a plain reference with no null check, and a later setter call
	 * replaces the earlier model.
	 */
	MainViewModel mvm;
	BackupSetManagementModel bsmm;
	BackupStatusDisplayModel bsdm;
	SplashScreenModel ssm;
	RestoreModel rm;
	ScheduleListModel slm;
	RestoreSubDirSelectorModel rsdsm;
	PreferencesModel preferencesModel;
	BurnSetupModel burnSetupModel;

	
	public MVCFactory()
	{
	}
	
	/**
	 * Builds the factory on first call and returns that same instance afterwards. Only an exact
	 * os.name of "Windows 2000" or "Mac OS X" maps to a class, and any other value throws
	 * InternalError on every call.
	 */
	public static MVCFactory getMVCFactory()
	{
		// Read on every call, but after the first successful call it only feeds the error message.
		String	systemName = System.getProperty("os.name");
		String className = null;
		Logger logger = Logger.getLogger(MVCFactory.class);
		// The lock makes concurrent first calls create a single instance.
		synchronized(MVCFactory.class)
		{
			if (mvcFactory == null)
			{
				// These are two separate ifs, but the names differ, so at most one matches. A
				// value such as "Windows XP" leaves className null and ends in the unknown-system
				// error below.
				if (systemName.equals("Windows 2000"))
					className = "com.qualatia.indelible.client.databackup.swingui.SwingMVCFactory";
				if (systemName.equals("Mac OS X"))
				{
					className = "com.qualatia.indelible.client.databackup.cocoaui.CocoaMVCFactory";
				}
				// The class is loaded by name, so only the chosen platform's factory class is ever
				// loaded.
				if (className != null)
				{
					try
					{
						Class mvcFactoryClass = Class.forName(className);
						// Empty arrays select the public no-argument constructor, so each concrete
						// factory needs one.
						Class [] constructorArgClasses = new Class[0];
						Constructor mvcFactoryConstructor = mvcFactoryClass.getConstructor(constructorArgClasses);
						Object [] constructorArgs = new Object [0];
						// A failure while loading, looking up or running the constructor leaves
						// mvcFactory null, so a later call tries again from the start.
						mvcFactory = (MVCFactory)mvcFactoryConstructor.newInstance(constructorArgs);
					} catch (Exception e)
					{
						e.printStackTrace();
						logger.error("Caught exception creating MVCFactory", e);
						throw new InternalError("Caught exception creating MVCFactory");
					}
				}
			}
		}
		// Still null here only when os.name matched neither name.
		if (mvcFactory == null)
			throw new InternalError("System type " + systemName + " is unknown");
		
		
		// After the first success, every call returns this same object.
		return mvcFactory;
	}
	
	public void setBurnSetupModel(BurnSetupModel newBurnSetupModel)
	{
		burnSetupModel = newBurnSetupModel;
	}
	
	public void setMainViewModel(MainViewModel newMVM)
	{
		mvm = newMVM;
	}
	
	public void setBackupSetManagementModel(BackupSetManagementModel newBSMM)
	{
		bsmm = newBSMM;
	}
	
	public void setBackupStatusDisplayModel(BackupStatusDisplayModel newBSDM)
	{
		bsdm = newBSDM;
	}
	
	public void setSplashScreenModel(SplashScreenModel newSSM)
	{
		ssm = newSSM;
	}
	
	public void setRestoreModel(RestoreModel newRM)
	{
		rm = newRM;
	}
	
	public void setScheduleListModel(ScheduleListModel newSLM)
	{
		slm = newSLM;
	}
	public abstract void showSplashScreen(boolean display);
	
	public abstract void showMainScreen(boolean visible);
	
	public abstract int showMainScheduleDialog(boolean newSchedule);
	
	public abstract int showEditScheduleDialog(boolean newSchedule);
	
	public abstract int showRestoreDialog();
	
	public abstract int showRestoreSubDirSelectorDialog();
		
	public abstract void showScheduleListWindow(boolean visible);
	
	public abstract int showRegistrationInfoEntryWindow();
	
	public abstract void showLogFileSelectorDialog();
	
	public abstract int showManageVersionsDialog();

	public abstract int showManageVersionsSubDirSelectorDialog();

	public abstract Script showScriptSelectorDialog(Script forScript);
	
	public abstract void enableMenuBar(boolean enable);
	
	public abstract boolean showNoDefaultDriveDialog();
	
	public SplashScreenModel getSplashScreenModel()
	{
		return ssm;
	}
	
	public MainViewModel getMainViewModel()
	{
		return mvm;
	}
	
	public BackupStatusDisplayModel getBackupStatusDisplayModel()
	{
		return bsdm;
	}
	
	public RestoreModel getRestoreModel()
	{
		return rm;
	}
	
	public void setRestoreSubDirSelectorModel(RestoreSubDirSelectorModel newRsdsm)
	{
		rsdsm = newRsdsm;
	}
	
	public RestoreSubDirSelectorModel getRestoreSubDirSelectorModel()
	{
		return rsdsm;
	}
	
	public ScheduleListModel getScheduleListModel()
	{
		return slm;
	}

	public ExecutorControl getExecutorControl()
	{
		return executorControl;
	}

	public void setExecutorControl(ExecutorControl control)
	{
		this.executorControl = control;
	}

	/**
	 * Unlike the concrete setters here, these two are left to the subclass, which decides where
	 * the model is stored.
	 */
	public abstract void setLogFileSelectorModel(LogFileSelectorModel newModel);
	
	public abstract void setManageVersionsModel(ManageVersionsModel newModel);
	
	public void setPreferencesModel(PreferencesModel newModel)
	{
		preferencesModel = newModel;
	}
	
	public PreferencesModel getPreferencesModel()
	{
		return preferencesModel;
	}
	
	public abstract void showDefaultSelectorDialog();
	
	public abstract int showDefaultSelectedDialog(Volume driveSelected);
	
	public abstract void showConnectionFailureDialog();
	
	public abstract void showPreferencesDialog();
	
	public abstract int showTrialExpiredScreen();
	
	public abstract void showIncorrectPermissionsDialog();
	
	public abstract boolean showShouldCheckForUpdatesDialog();
	
	/**
	 * Callers check this first and, while a modal dialog is open, pass their work to
	 * runAfterModalFinished so it runs after that dialog closes.
	 */
	public abstract boolean isRunningModalDialog();
	
	public abstract void runAfterModalFinished(DeferredEventProcessor setManageEvent);
	
	public abstract void showManageBackupSetsDialog();
	
	public abstract void editQuickBackupSet(int setIndex);
	
	public abstract void newBackupSet();
}
