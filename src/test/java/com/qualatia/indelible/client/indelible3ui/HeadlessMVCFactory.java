/*
 * Replaces the application's shared UI factory with one that needs no display. The threading hooks
 * run work at once on the calling thread, so a test sees each event's effect as soon as the call
 * returns. Every method that would show a window, ask the user or query the desktop throws
 * UnsupportedOperationException, so a model that strays onto a UI path fails loudly instead of
 * hanging. A test can subclass it and override only the calls its scenario needs.
 * installWithPreferences must install the factory before it initializes the client preferences,
 * because the factory is what those preferences receive.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.TestPreferences;
import com.qualatia.indelible.client.indelible3ui.RegistrationInfoEntryViewIF.RegistrationEntryStatus;
import com.qualatia.indelible.client.indelible3ui.SinglePassPhraseEntryViewIF.PassPhraseEntryResult;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.FilePath;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.DiscBurning;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

/**
 * The UI factory for the model tests: no display; the calling thread is the UI thread, so events
 * and UI tasks run at once.  Nothing here shows a window.
 */
class HeadlessMVCFactory extends MVCFactory
{
	/**
	 * Makes this the factory every model uses.
	 */
	static void install()
	{
		// mvcFactory is a static field shared by every model in the JVM, so this instance stays in
		// force for later tests until something replaces it.
		mvcFactory = new HeadlessMVCFactory();
	}

	/**
	 * install, on fresh preferences in a new folder (named from prefix), which is returned.
	 */
	static File installWithPreferences(String prefix) throws IOException
	{
		// Must come first: initProperties on the next lines but one is handed mvcFactory, which is
		// only this headless factory after install has run.
		install();
		File baseDir = TestPreferences.newPreferencesDir(prefix);
		// Initializes the client preferences against the new folder, so each caller starts from
		// empty settings rather than ones another test left behind.
		IndelibleClientPreferences.initProperties(mvcFactory);
		return baseDir;
	}

	/**
	 * Removes a test's scratch folder and all it holds.
	 */
	static void deleteTree(File top)
	{
		// listFiles returns null for a plain file or a folder it cannot read, which ends the
		// recursion. Children are removed first because File.delete fails on a folder that still
		// holds entries.
		File[] children = top.listFiles();
		if (children != null)
			for (File child:children)
				deleteTree(child);
		top.delete();
	}

	/**
	 * Answering true tells callers they are already on the UI thread, so they act directly and
	 * never queue work for a dispatch loop that does not exist here.
	 */
	public boolean isEventDispatchThread()
	{
		return true;
	}

	public void fireEventsOnDispatchThread(DeferredEventProcessor processor)
	{
		// The deferred event fires synchronously, so listeners have been told before this method
		// returns.
		processor.fireDeferredEvent();
	}

	public void runOnUIThread(Runnable runnable)
	{
		// Runs on the caller's thread: the runnable has finished before this returns, and any
		// exception it throws reaches the caller.
		runnable.run();
	}

	public MainViewIF getMainView()
	{
		// Reaching this means the code under test tried to use a real view; a test that needs one
		// must override the method.
		throw new UnsupportedOperationException();
	}

	public void openMainView()
	{
		throw new UnsupportedOperationException();
	}

	public void setMiniStatusDisplayModel(MiniStatusDisplayModel model)
	{
		throw new UnsupportedOperationException();
	}

	public void showMainScreen()
	{
		throw new UnsupportedOperationException();
	}

	public void enableMenuBar(boolean enable)
	{
		throw new UnsupportedOperationException();
	}

	public RegistrationEntryStatus showRegistrationInfoEntrySheet()
	{
		throw new UnsupportedOperationException();
	}

	public void showUninstaller()
	{
		throw new UnsupportedOperationException();
	}

	public DialogReturn runWarningAlertSheet(String title, String message, String defaultButton, String alternateButton, Shell parent)
	{
		throw new UnsupportedOperationException();
	}

	public DialogReturn runWarningAlertSheet(String title, String message, String defaultButton, String alternateButton, String otherButton, Shell parent)
	{
		throw new UnsupportedOperationException();
	}

	public DialogReturn runInformationalAlertSheet(String title, String message, String defaultButton, String alternateButton, String otherButton, Shell parent)
	{
		throw new UnsupportedOperationException();
	}

	public FilePath openFileOrDirectory(String dialogMessage, String filterPath)
	{
		throw new UnsupportedOperationException();
	}

	public FilePath openDirectory(String dialogMessage, String filterPath)
	{
		throw new UnsupportedOperationException();
	}

	public String formatFileSize(long size)
	{
		throw new UnsupportedOperationException();
	}

	public boolean shouldQuit()
	{
		throw new UnsupportedOperationException();
	}

	public void exitApp(int exitCode)
	{
		throw new UnsupportedOperationException();
	}

	public void showPreferencesDialog()
	{
		throw new UnsupportedOperationException();
	}

	public void showHelpWindow()
	{
		throw new UnsupportedOperationException();
	}

	public void showDefaultSelectorDialog(boolean startup)
	{
		throw new UnsupportedOperationException();
	}

	public void showAddPredefinedSelectorDialog()
	{
		throw new UnsupportedOperationException();
	}

	public void showAboutBox()
	{
		throw new UnsupportedOperationException();
	}

	public void showExportSupportInfoDialog()
	{
		throw new UnsupportedOperationException();
	}

	public PassPhraseEntryResult showSinglePassPhraseEntryDialog(SinglePassPhraseEntryModel model, String hint)
	{
		throw new UnsupportedOperationException();
	}

	public void showRestoreDialog(RestoreModel model)
	{
		throw new UnsupportedOperationException();
	}

	public void showCompareToDialog(CompareToModel model)
	{
		throw new UnsupportedOperationException();
	}

	public void showCompareResultsDialog(CompareResultsDialogModel model)
	{
		throw new UnsupportedOperationException();
	}

	public void checkForUpdates(boolean atLaunch)
	{
		throw new UnsupportedOperationException();
	}

	public UISecurityManager getSecurityManager()
	{
		throw new UnsupportedOperationException();
	}

	public FilePath getApplicationPath()
	{
		throw new UnsupportedOperationException();
	}

	public BurnSetupProperties selectBurnDevice(DiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum)
	{
		throw new UnsupportedOperationException();
	}

	public boolean shouldContinueAfterError(BurnFailedException e)
	{
		throw new UnsupportedOperationException();
	}

	public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable)
	{
		throw new UnsupportedOperationException();
	}

	public ClientFile selectNextVolumeForRestore(String[] volumeNames, MediaID[] validMediaIDs)
	{
		throw new UnsupportedOperationException();
	}

	public ClientFile loadSpecificVolume(VolumeInfo desiredVolume)
	{
		throw new UnsupportedOperationException();
	}
}
