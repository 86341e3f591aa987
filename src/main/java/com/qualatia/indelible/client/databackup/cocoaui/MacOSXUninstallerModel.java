/*
 * Removes the Mac OS X installation step by step. uninstall gains admin rights and stops the
 * executor. It then deletes the startup items and launchd files, the shared and per-user
 * preferences, the log files, the package receipts and finally the application. Each step sets its
 * progress text first and a progress number when done, so the bar climbs 28, 42, 56, 60, 74, 88
 * and then 100. Each step catches its own IOException and InterruptedException and prints them, so
 * a failed deletion does not stop the later steps.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.UISecurityManager;
import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;

public class MacOSXUninstallerModel extends UninstallerModel
{
	public MacOSXUninstallerModel(ExecutorControl executorControl, CheckCorrectDispatchThread checker)
	{
		super(executorControl, checker);
	}
	
	public void uninstall()
	{
        // Admin rights are taken before anything else because the later steps delete under
        // /Library and /var/db.
        UISecurityManager.getSecurityManager().runAsSystemAdmin();
		try
        {
	        // The executor is stopped before its files are removed; a RemoteException is only
	        // printed and uninstalling goes on.
	        shutdownExecutor();
        }
        catch (RemoteException e1)
        {
	        e1.printStackTrace();
        }
		// The order of these calls sets the progress sequence, because each step writes a fixed
		// number instead of adding to the previous one.
		removeExecutor();
		removePreferences();
		removeUserPreferences();
		removeLogFiles();
		removeReceipt();
		removeApp();
		setProgressText(Messages.getString("MacOSXUninstallerModel.0")); //$NON-NLS-1$
		setProgressNumber(100);
	}

	protected void removeApp()
    {
		setProgressText(MessageFormat.format(Messages.getString("MacOSXUninstallerModel.1"), //$NON-NLS-1$
				VendorProperties.getAppTitle()));
			try
            {
    			// The application directory comes from the Cocoa factory, so this cast only holds
    			// while the Cocoa MVC factory is the active one.
    			CocoaMVCFactory factory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
    			File directoryToDelete = new File(factory.getApplicationPath());
    			deleteTree(directoryToDelete);
	            // The 250 ms pause runs only when the deletion did not throw, because an exception
	            // jumps straight to the catch.
	            Thread.sleep(250);
            }
            catch (IOException e)
            {
	            e.printStackTrace();
            }
            catch (InterruptedException e)
            {
	            e.printStackTrace();
            }
		
			setProgressNumber(88);
    }

	protected void removeReceipt()
    {
		setProgressText(Messages.getString("MacOSXUninstallerModel.2")); //$NON-NLS-1$
		try
		{
			// Picks the receipt layout by OS version. On 10.5, for example, the whole
			// /Library/Receipts/<GUI app name>.pkg tree is deleted. On 10.6, or any major version
			// other than 10, the else branch scans /var/db/receipts instead.
			if (SystemInfo.getSystemInfo().getOsMajorVersion() == 10 && SystemInfo.getSystemInfo().getOsMinorVersion() <= 5)
			{
				File directoryToDelete = new File("/Library/Receipts/"+VendorProperties.getGUIAppName()+".pkg");//$NON-NLS-1$ //$NON-NLS-2$
				deleteTree(directoryToDelete);
			}
			else
			{
				File receiptsDir = new File("/var/db/receipts/");
				String []receiptFiles = receiptsDir.list(new FilenameFilter(){

					public boolean accept(File dir, String name)
					{
						// Keeps only names that start with the property directory name and end in
						// .bom or .plist; other receipts in the directory are left alone.
						if (name.startsWith(VendorProperties.getPropertyDirName()) && (name.endsWith(".bom") || name.endsWith(".plist")))
							return true;
						return false;
					}
					
				});
				for (int curReceiptFileNum = 0; curReceiptFileNum < receiptFiles.length; curReceiptFileNum ++)
				{
					File removeFile = new File(receiptsDir, receiptFiles[curReceiptFileNum]);
					// The result of delete is not checked, so a receipt that cannot be removed is
					// passed over without a message.
					removeFile.delete();
				}
			}
            Thread.sleep(250);
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
        catch (InterruptedException e)
        {
	        e.printStackTrace();
        }
		setProgressNumber(74);
    }

	protected void removeLogFiles()
    {
		setProgressText(Messages.getString("MacOSXUninstallerModel.5")); //$NON-NLS-1$
		try
        {
			// The log directory path is taken from a client preference, not from a fixed location.
			File directoryToDelete = new File(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.LogFileDirectory")); //$NON-NLS-1$
			deleteTree(directoryToDelete);
            Thread.sleep(250);
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
        catch (InterruptedException e)
        {
	        e.printStackTrace();
        }
		setProgressNumber(60);
    }

	protected void removeUserPreferences()
    {
		setProgressText(Messages.getString("MacOSXUninstallerModel.6")); //$NON-NLS-1$
		try
        {
			File directoryToDelete = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), IndelibleClientPreferences.kPreferencesDirName);
			deleteTree(directoryToDelete);
			// Besides the preferences directory, the GUI app's own plist in the user preferences
			// directory is deleted; its delete result is not checked.
			new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), VendorProperties.getGUIAppName()+".plist").delete();//$NON-NLS-1$
            Thread.sleep(250);
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
        catch (InterruptedException e)
        {
	        e.printStackTrace();
        }
		setProgressNumber(56);
    }

	protected void removePreferences()
    {
		setProgressText(Messages.getString("MacOSXUninstallerModel.8")); //$NON-NLS-1$
		try
        {
			File directoryToDelete = new File(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.preferencesDir")); //$NON-NLS-1$
			deleteTree(directoryToDelete);
            Thread.sleep(250);
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
        catch (InterruptedException e)
        {
	        e.printStackTrace();
        }
		setProgressNumber(42);
    }

	protected void removeExecutor()
    {
		setProgressText(Messages.getString("MacOSXUninstallerModel.9")); //$NON-NLS-1$
		try
		{
			File directoryToDelete = new File("/Library/StartupItems/Executor"); //$NON-NLS-1$
			deleteTree(directoryToDelete);
            Thread.sleep(250);
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
        catch (InterruptedException e)
        {
	        e.printStackTrace();
        }
		try
		{
			File directoryToDelete = new File("/Library/StartupItems/Executor"); //$NON-NLS-1$
			deleteTree(directoryToDelete);
            Thread.sleep(250);
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
        catch (InterruptedException e)
        {
	        e.printStackTrace();
        }
		try
		{
			// Remove launchd config
			File launchDaemonFile = new File("/Library/LaunchDaemons/"+VendorProperties.getPropertyDirName()+".executor.plist");	//$NON-NLS-1$	//$NON-NLS-2$
			launchDaemonFile.delete();
			// The Application Support folder is named after the GUI app, while the launchd plist
			// uses the property directory name plus .executor.plist.
			File executorAppDir = new File("/Library/Application Support/"+VendorProperties.getGUIAppName());	//$NON-NLS-1$
			deleteTree(executorAppDir);
			
			Thread.sleep(250);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		setProgressNumber(28);
    }

}
