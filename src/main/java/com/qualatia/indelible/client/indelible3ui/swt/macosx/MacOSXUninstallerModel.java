/*
 * Uninstalls the application on macOS by running a fixed sequence of removal steps and reporting
 * progress text and a percentage after each one. The uninstall method shuts down the executor,
 * then removes startup items, shared and user preferences, log files, the installer receipt and
 * finally the application bundle. Every deletion goes through deleteTree, which runs /bin/rm -rf
 * as an administrator via the factory's security manager. A failed step only prints its stack
 * trace, and the next step still runs, so the uninstall always ends by reporting completion at
 * 100.
 */
package com.qualatia.indelible.client.indelible3ui.swt.macosx;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;

public class MacOSXUninstallerModel extends UninstallerModel
{

	public MacOSXUninstallerModel(ExecutorControl executorControl,
			CheckCorrectDispatchThread checker) {
		super(executorControl, checker);
	}

	@Override
	public void uninstall() 
	{
		// A failed shutdown is only printed; the files are removed whether or not the executor
		// stopped.
		try {
			shutdownExecutor();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The steps run in this order because each one sets a higher progress value: 28, 42, 56,
		// 60, 74, 88, then 100 here.
		removeExecutor();
		removePreferences();
		removeUserPreferences();
		removeLogFiles();
		removeReceipt();
		removeApp();
		
		setProgressText(Internationalization.__("Uninstall complete"));
		setProgressNumber(100);
	}

	protected void removeApp()
	{
		setProgressText(MessageFormat.format(Internationalization.__("Removing {0} Application"), VendorProperties.getAppTitle()));
		try
		{
			SWTMVCFactoryMacOSX macOSXFactory = (SWTMVCFactoryMacOSX)MVCFactory.getMVCFactory();
			FilePath pathToAppExecutable = macOSXFactory.getApplicationPath();
			// Climb from the executable up to the application bundle
			FilePath pathToRemove = pathToAppExecutable.getParent().getParent().getParent();
			File directoryToDelete = new File(pathToRemove.toString());
			deleteTree(directoryToDelete);
			Thread.sleep(250);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setProgressNumber(88);
	}
	
	protected void removeReceipt()
	{
		setProgressText(Internationalization.__("Removing installation receipt"));
		try
		{
			// The receipt location depends on the OS version: 10.5 or earlier uses a .pkg under
			// /Library/Receipts, while 10.6, for example, takes the else branch and uses
			// /var/db/receipts. Any major version other than 10 also takes the else branch.
			if (SystemInfo.getSystemInfo().getOsMajorVersion() == 10 && SystemInfo.getSystemInfo().getOsMinorVersion() <= 5)
			{
				File directoryToDelete = new File("/Library/Receipts/" + VendorProperties.getGUIAppName() + ".pkg");
				deleteTree(directoryToDelete);
			}
			else
			{
				File receiptsDir = new File("/var/db/receipts/");
				// Both receipt files are named after the property directory name rather than the
				// GUI app name used in the older branch.
				File bomFile = new File(receiptsDir, VendorProperties.getPropertyDirName() + ".bom");
				File plistFile = new File(receiptsDir, VendorProperties.getPropertyDirName() + ".plist");
				deleteTree(bomFile);
				deleteTree(plistFile);
			}
			Thread.sleep(250);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		setProgressNumber(74);
	}
	
	protected void removeLogFiles()
	{
		setProgressText(Internationalization.__("Removing Log Files"));
		try
		{
			// The system-wide log directory and the per-user log directory come from separate
			// preference keys, and each is deleted on its own.
			File directoryToDelete = new File(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.LogFileDirectory"));
			deleteTree(directoryToDelete);

			directoryToDelete = new File(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.UserLogFileDirectory"));
			deleteTree(directoryToDelete);
			
			Thread.sleep(250);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setProgressNumber(60);
	}
	protected void removeUserPreferences()
	{
		setProgressText(Internationalization.__("Removing User Preferences"));
		try
		{
			// The preferences folder and the .plist file both sit in the user's preferences
			// directory, but the folder takes its name from the preferences constant and the file
			// from the GUI app name.
			File directoryToDelete = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), IndelibleClientPreferences.kPreferencesDirName);
			deleteTree(directoryToDelete);
			
			File plistFileToDelete = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), VendorProperties.getGUIAppName() + ".plist");
			deleteTree(plistFileToDelete);
			Thread.sleep(250);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setProgressNumber(56);
	}
	
	protected void removePreferences()
	{
		setProgressText(Internationalization.__("Removing Preferences"));
		try
		{
			File directoryToDelete = new File(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.preferencesDir"));
			deleteTree(directoryToDelete);
			Thread.sleep(250);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setProgressNumber(42);
	}

	protected void removeExecutor()
	{
		setProgressText(Internationalization.__("Removing Startup Items"));
		try
		{
			// This path is built once because it is used both to unload the daemon and then to
			// delete its plist file.
			String launchDaemonPList = "/Library/LaunchDaemons/" + VendorProperties.getPropertyDirName() + ".executor.plist";
			FilePath launchCTLPath = FilePath.getFilePath("/bin/launchctl");
			String [] unloadFromLaunchCtlArgs = new String[2];
			unloadFromLaunchCtlArgs[0] = "unload";
			unloadFromLaunchCtlArgs[1] = launchDaemonPList;
			
			MVCFactory macOSXFactory = MVCFactory.getMVCFactory();
			MacOSXUISecurityManager securityManager = (MacOSXUISecurityManager)macOSXFactory.getSecurityManager();
			// launchctl unloads the daemon before its plist is deleted below. If any deleteTree in
			// this block throws, the deletions after it in the block are skipped.
			securityManager.runAppAsAdmin(launchCTLPath, unloadFromLaunchCtlArgs);
			File directoryToDelete = new File("/Library/StartupItems/Executor");
			deleteTree(directoryToDelete);
			directoryToDelete = new File(launchDaemonPList);
			deleteTree(directoryToDelete);
			directoryToDelete = new File("/Library/Application Support/" + VendorProperties.getGUIAppName());
			deleteTree(directoryToDelete);
			Thread.sleep(250);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setProgressNumber(28);
	}

	protected void deleteTree(File directoryToDelete) throws IOException 
	{
		MacOSXUISecurityManager securityManager = (MacOSXUISecurityManager)MVCFactory.getMVCFactory().getSecurityManager();
		FilePath rmPath = FilePath.getFilePath("/bin/rm");
		String [] args = new String[2];
		args[0] = "-rf";
		args[1] = directoryToDelete.toString();
		// runAppAsAdmin returns false when the command does not succeed, and that result is turned
		// into an IOException naming the path. Each caller catches that exception and prints it.
		if (!securityManager.runAppAsAdmin(rmPath, args))
			throw new IOException("Could not delete "+directoryToDelete);
	}

}
