/*
 * Lists the operation sets offered for backup through one shared instance, and keeps the default
 * backup destination. The built-in sets come from five selector objects and are followed by sets
 * fetched from an OperationSetStorage. Three arrays cache the work: the selector results, the
 * stored sets, and the merged array given to callers. Stored sets are fetched again only when the
 * storage reports a change time later than the last one seen, and selector results are rebuilt
 * after the default destination changes. The destination is kept as a serialized object in a
 * preferences-directory file, read once at construction and rewritten or deleted by the setters,
 * which fire property change events.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.OperationSetDisplayInfo;
import com.qualatia.indelible.client.OperationSetStorage;
import com.qualatia.indelible.client.databackup.operationsetselectors.AllCurrentUserDocuments;
import com.qualatia.indelible.client.databackup.operationsetselectors.AllCurrentUserFiles;
import com.qualatia.indelible.client.databackup.operationsetselectors.AllNonSystemFilesSelector;
import com.qualatia.indelible.client.databackup.operationsetselectors.AllUserFiles;
import com.qualatia.indelible.client.databackup.operationsetselectors.EntireInternalDriveSelector;
import com.qualatia.indelible.client.logging.DebugLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.ClassNotFoundLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.FileNotFoundLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.OptionalDataLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.StreamCorruptedLogMessage;
import com.qualatia.indelible.server.BackupDest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.rmi.RemoteException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class OperationSetManager extends DataBackupChangeModel 
{
	/**
	 * Source of stored sets; while it is null, getOperationSets returns only the built-in sets.
	 */
	private OperationSetStorage oss;
	/**
	 * The order of this array fixes the order of the built-in sets at the front of the merged
	 * array.
	 */
	private OperationSetSelector [] selectors;
	private Logger logger;
	private BackupDest defaultDestination;
	private File defaultStorageFile;
	/**
	 * Storage change time as of the last fetch; starting at 0 means the first fetch happens once
	 * the storage reports any positive time.
	 */
	private long lastChangeTime = 0;
	static final String defaultsFileName = "defaultDestination";
	/**
	 * Merged array returned to callers, built-in sets first; null means it must be rebuilt from
	 * the two caches below before returning.
	 */
	private OperationSet [] setCache;
	private OperationSet [] selectorCache;
	private OperationSet [] storedSetCache;
	private static OperationSetManager osm;
	
	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static OperationSetManager getOperationSetManager()
	{
		if (osm == null)
		{
			osm = new OperationSetManager();
		}
		return osm;
	}
	private OperationSetManager()
	{
		logger = Logger.getLogger(getClass());
		selectors = new OperationSetSelector[5];
		selectors[0] = new EntireInternalDriveSelector(this);
		selectors[1] = new AllNonSystemFilesSelector(this);
		selectors[2] = new AllUserFiles(this);
		selectors[3] = new AllCurrentUserFiles(this);
		selectors[4] = new AllCurrentUserDocuments(this);
		// The file name is fixed; only the directory comes from the preferences property.
		defaultStorageFile = new File(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.preferencesDir"), defaultsFileName);
		defaultDestination = null;
		// TODO - this should inspect the destination and make sure it's valid
		if (defaultStorageFile.exists())
		{
			// Any read failure is logged and the file is deleted, so a damaged file is not read
			// again on the next start; defaultDestination stays null.
			try
			{
				FileInputStream fis = new FileInputStream(defaultStorageFile);
				try
				{
					ObjectInputStream ois = new ObjectInputStream(fis);
					defaultDestination = (BackupDest) ois.readObject();
					ois.close();
				}
				finally
				{
					// Runs even when building the ObjectInputStream or reading the object throws,
					// so the file handle is released on every path.
					fis.close();
				}
			} catch (StreamCorruptedException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new StreamCorruptedLogMessage(), e);
				defaultStorageFile.delete();
			} catch (OptionalDataException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new OptionalDataLogMessage(), e);
				defaultStorageFile.delete();
			} catch (FileNotFoundException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new FileNotFoundLogMessage(), e);
				defaultStorageFile.delete();
			} catch (IOException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new IOExceptionLogMessage(), e);
				defaultStorageFile.delete();
			} catch (ClassNotFoundException e)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new ClassNotFoundLogMessage(), e);
				defaultStorageFile.delete();
			}
		}
	}
	
	/**
	 * Swapping the storage runs a fetch at once; remote and I/O errors are only logged, and
	 * listeners still get operationSetsChanged afterward.
	 */
	public void setOperationSetStorage(OperationSetStorage newOSS)
	{
		oss = newOSS;
		try 
		{
			getOperationSets();
		} catch (RemoteException e) 
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception RemoteException", e);
		} catch (IOException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
		}
		firePropertyChange("operationSetsChanged", true, false);
	}
	/**
	 * The built-in selector sets come before the stored sets in the returned array
	 */
	public OperationSet[] getOperationSets() throws RemoteException, IOException
	{
		if (oss != null)
		{
			long curChangeTime = oss.getLastChangedTime();
			// A change time equal to or earlier than the stored one keeps the cached stored sets.
			if (curChangeTime > lastChangeTime)	// Our set list is stale
			{
				storedSetCache = null;
				// Clearing the merged cache here forces the merge step below to pick up the new
				// stored sets.
				setCache = null;
				lastChangeTime = oss.getLastChangedTime();
				logger.debug(new DebugLogMessage("Getting stored sets from server"));
				OperationSetDisplayInfo [] storedSetsInfo = oss.getOperationSetsForUser();
				logger.debug(new DebugLogMessage("Server returned {0} sets", new Object[]{new Integer(storedSetsInfo.length)}));
				storedSetCache = new OperationSet[storedSetsInfo.length];
				// One retrieve call per entry, in order, so storedSetCache keeps the server's
				// ordering.
				for (int curStoredSetNum = 0; curStoredSetNum < storedSetsInfo.length; curStoredSetNum++)
				{
					logger.debug(new DebugLogMessage("retrieving set {0}", new Object [] {storedSetsInfo[curStoredSetNum].getID()}));
					OperationSet curStoredSet = oss.retrieveOperationSet(storedSetsInfo[curStoredSetNum].getID());
					logger.debug(new DebugLogMessage("set retrieved {0}", new Object [] {storedSetsInfo[curStoredSetNum].getID()}));
					storedSetCache[curStoredSetNum] = curStoredSet;
				}
			}
		}
		
		// We cache the results from executing the selectors
		if (selectorCache == null)
		{
			// Each selector may return any number of sets; all are appended in selector order.
			Vector selectorList = new Vector();
			logger.debug(new DebugLogMessage("Executing selectors for built in sets - {0} selectors to be executed", new Object[]{new Integer(selectors.length)}));
			for (int curSelectorNum = 0; curSelectorNum < selectors.length; curSelectorNum++)
			{
				OperationSetSelector curSelector = selectors[curSelectorNum];
				logger.debug(new DebugLogMessage("Executing selector {0}", new Object[]{new Integer(curSelectorNum)}));
				Vector curSets = curSelector.selectOperationSets();
				logger.debug(new DebugLogMessage("Adding sets returned (total = {0})", new Object[]{new Integer(curSets.size())}));
				selectorList.addAll(curSets);
			}

			selectorCache = new OperationSet[selectorList.size()];
			selectorList.toArray(selectorCache);
			// A rebuilt selector cache invalidates the merged array even if the stored sets did
			// not change.
			setCache = null;		// Need to force the merge now
		}
		if (setCache == null)
		{
			// Example: 7 built-in sets and 3 stored sets give 10 slots, built-in at 0–6 and stored
			// at 7–9; with no storage fetched yet, only the 7 built-in sets are returned.
			int totalSets = 0;
			if (storedSetCache != null)
				totalSets = selectorCache.length + storedSetCache.length;
			else
				totalSets = selectorCache.length;
			setCache = new OperationSet[totalSets];
			System.arraycopy(selectorCache, 0, setCache, 0, selectorCache.length);
			if (storedSetCache != null)
				System.arraycopy(storedSetCache, 0, setCache, selectorCache.length, storedSetCache.length);
		}
		return setCache;
	}
	
	/**
	 * Builds a fresh LocalFSBackupDest from the saved root. A null default or any other
	 * destination type yields null, and so does an InternalError thrown while building it.
	 */
	public BackupDest getDefaultDestination() 
	{
		BackupDest returnDest = null;
		try
		{
			if (defaultDestination instanceof LocalFSBackupDest)
			{
				LocalFSBackupDest localDefault = (LocalFSBackupDest)defaultDestination;
				returnDest = LocalFSBackupDest.getLocalFSBackupDest(localDefault.getRoot());
			}
		}catch (InternalError e)
		{
			// Do nothing - we have a fault-tolerant API, return null for invalid destination and move on
		}
		return returnDest;
	}

	// OK to allow a null default destination
	public void setDefaultDestination(
			BackupDest defaultDestination) throws IOException
	{
		// Writing the file runs with elevated rights, and endTemporaryRun in the finally block
		// restores them on every path.
		UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
		try
		{
			BackupDest oldDefaultDestination = this.defaultDestination;
			// The field is assigned before the write, so an IOException from the write leaves the
			// new value in memory and fires no events.
			this.defaultDestination = defaultDestination;
			FileOutputStream fos = new FileOutputStream(defaultStorageFile);
			try
			{
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				// A null destination is written as a null reference, and the constructor reads it
				// back as null.
				oos.writeObject(this.defaultDestination);
				oos.flush();
				oos.close();
			}
			finally
			{
				fos.close();
			}
			
			// The built-in sets depend on the default destination, so the selector cache must be rebuilt
			selectorCache = null;
			firePropertyChange("defaultDestination", oldDefaultDestination, defaultDestination);
			firePropertyChange("operationSetsChanged", false, true);
		}
		finally
		{
			UISecurityManager.getSecurityManager().endTemporaryRun();
		}
	}
	
	public void clearDefaultDestination() throws IOException
	{
		UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
		try
		{
			// The result of delete is ignored, so clearing also works when no file exists.
			defaultStorageFile.delete();
			BackupDest oldDefaultDestination = defaultDestination;
			defaultDestination = null;
	
			// The built-in sets depend on the default destination, so the selector cache must be rebuilt
			selectorCache = null;
			firePropertyChange("defaultDestination", oldDefaultDestination, defaultDestination);
			firePropertyChange("operationSetsChanged", false, true);
		}
		finally
		{
			UISecurityManager.getSecurityManager().endTemporaryRun();
		}
	}
}
