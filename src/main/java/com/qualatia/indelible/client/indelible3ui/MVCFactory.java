package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.BurnDeviceSelector;
import com.qualatia.indelible.client.RestoreVolumeSelector;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.OSType;
import com.qualatia.util.SystemInfo;

import java.lang.reflect.Constructor;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * Base for the platform UI factories.  It holds the models the views share, and getMVCFactory
 * builds one concrete subclass per process, chosen by the operating system.
 */
public abstract class MVCFactory implements CheckCorrectDispatchThread, BurnDeviceSelector, RestoreVolumeSelector
{
	/**
	 * The button of an alert that the user chose.
	 */
	public enum DialogReturn
	{
		kDefault,
		kAlternate,
		kOther,
		kYA
	}

	static MVCFactory mvcFactory = null;

	protected ExecutorControl executorControl;
	protected MainViewModel mainViewModel;

	public MVCFactory()
	{
	}

	/**
	 * Builds the factory on first call and returns that same instance afterwards.  The factory
	 * class is loaded by name, so only the running platform's factory is ever loaded.
	 */
	public static MVCFactory getMVCFactory()
	{
		OSType osType = SystemInfo.getSystemInfo().getOSType();
		String className = null;
		Logger logger = Logger.getLogger(MVCFactory.class);
		// The lock makes concurrent first calls create a single instance.
		synchronized(MVCFactory.class)
		{
			if (mvcFactory == null)
			{
				if (osType == OSType.kWindows)
					className = "com.qualatia.indelible.client.indelible3ui.swt.windows.SWTMVCFactoryWindows";
				if (osType == OSType.kMacOSX)
					className = "com.qualatia.indelible.client.indelible3ui.swt.macosx.SWTMVCFactoryMacOSX";
				if (osType == OSType.kLinux)
					className = "com.qualatia.indelible.client.indelible3ui.swt.linux.SWTMVCFactoryLinux";
				if (className != null)
				{
					try
					{
						Class<?> mvcFactoryClass = Class.forName(className);
						Constructor<?> mvcFactoryConstructor = mvcFactoryClass.getConstructor(new Class[0]);
						mvcFactory = (MVCFactory)mvcFactoryConstructor.newInstance(new Object[0]);
					} catch (Exception e)
					{
						logger.error("Caught exception creating MVCFactory", e);
						throw new InternalError("Caught exception creating MVCFactory");
					}
				}
			}
		}
		if (mvcFactory == null)
			throw new InternalError("System type " + osType + " is unknown");
		return mvcFactory;
	}

	/**
	 * A byte count as the user reads it, e.g. 1536 gives "1.5 KB".  Units step by 1024.
	 */
	public static String getDisplayBytes(long bytes)
	{
		String [] units = {"bytes", "KB", "MB", "GB", "TB", "PB"};
		double value = bytes;
		int unitNum = 0;
		while (Math.abs(value) >= 1024.0 && unitNum < units.length - 1)
		{
			value = value / 1024.0;
			unitNum++;
		}
		if (unitNum == 0)
			return bytes + " " + units[0];
		return new DecimalFormat("0.#").format(value) + " " + units[unitNum];
	}

	/**
	 * A fractional byte count (a rate, a scale value), rounded to whole bytes.
	 */
	public static String getDisplayBytes(double bytes)
	{
		return getDisplayBytes(Math.round(bytes));
	}

	public ExecutorControl getExecutorControl()
	{
		return executorControl;
	}

	public void setExecutorControl(ExecutorControl executorControl)
	{
		this.executorControl = executorControl;
	}

	/**
	 * The main window.
	 */
	public abstract MainViewIF getMainView();

	/**
	 * Opens a log file for reading: in the platform's text editor unless the factory knows a
	 * better viewer.
	 */
	public void openInLogFileViewer(ClientFile logFileToOpen)
	{
		SystemInfo.getSystemInfo().openInTextEditor(logFileToOpen);
	}

	public MainViewModel getMainViewModel()
	{
		return mainViewModel;
	}

	public void setMainViewModel(MainViewModel newMVM)
	{
		mainViewModel = newMVM;
	}

	/**
	 * Opens the main window and runs the user interface on the calling thread until the window is
	 * closed.
	 */
	public abstract void openMainView();

	/**
	 * Hands the main window the mini status display's model.
	 */
	public abstract void setMiniStatusDisplayModel(MiniStatusDisplayModel model);

	/**
	 * Ends the startup: the main window leaves the startup screen for the backup sets.
	 */
	public abstract void showMainScreen();

	public abstract void enableMenuBar(boolean enable);

	/**
	 * Asks the user to register or start the trial.  Waits for the answer.
	 */
	public abstract RegistrationInfoEntryViewIF.RegistrationEntryStatus showRegistrationInfoEntrySheet();

	public abstract void showUninstaller();

	/**
	 * Runs the task on the UI thread, later; returns at once.
	 */
	public abstract void runOnUIThread(Runnable runnable);

	/**
	 * Alerts.  A null or empty button text hides that button, a null parent puts the alert over
	 * the main window.  They return the button the user chose.
	 */
	public abstract DialogReturn runWarningAlertSheet(String title, String message, String defaultButton, String alternateButton, Shell parent);

	public abstract DialogReturn runWarningAlertSheet(String title, String message, String defaultButton, String alternateButton, String otherButton, Shell parent);

	public abstract DialogReturn runInformationalAlertSheet(String title, String message, String defaultButton, String alternateButton, String otherButton, Shell parent);

	/**
	 * Asks the user for a file, folder or volume.  Null when the user cancels.
	 */
	public abstract FilePath openFileOrDirectory(String dialogMessage, String filterPath);

	public abstract FilePath openDirectory(String dialogMessage, String filterPath);

	/**
	 * A file's size as the file information shows it, e.g. "1.5 KB (1,536 bytes)".
	 */
	public abstract String formatFileSize(long size);

	/**
	 * Whether the application may quit now.  The user may be asked.
	 */
	public abstract boolean shouldQuit();

	public abstract void exitApp(int exitCode);

	public abstract void showPreferencesDialog();

	public abstract void showHelpWindow();

	/**
	 * Lets the user pick the default destination.  At startup, a user who cancels is not asked
	 * again at the next startup.
	 */
	public abstract void showDefaultSelectorDialog(boolean startup);

	public abstract void showAddPredefinedSelectorDialog();

	public abstract void showAboutBox();

	public abstract void showExportSupportInfoDialog();

	/**
	 * The Destinations screen's dialogs.  The pass phrase dialog returns how it was closed, and
	 * the compare-to dialog leaves the user's choice in its model.  The compare results window
	 * stays open while the comparison runs.
	 */
	public abstract SinglePassPhraseEntryViewIF.PassPhraseEntryResult showSinglePassPhraseEntryDialog(SinglePassPhraseEntryModel model, String hint);

	public abstract void showRestoreDialog(RestoreModel model);

	public abstract void showCompareToDialog(CompareToModel model);

	public abstract void showCompareResultsDialog(CompareResultsDialogModel model);

	/**
	 * Checks for a newer version.  At launch the user hears of it only if one is available.
	 */
	public abstract void checkForUpdates(boolean atLaunch);

	public abstract UISecurityManager getSecurityManager();

	public abstract FilePath getApplicationPath();
}
