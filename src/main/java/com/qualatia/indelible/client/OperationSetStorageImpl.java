/*
 * Stores operation sets as Java-serialized files named after their ID with an ".operationset"
 * suffix. Each file sits in a subdirectory named after the SASL-authenticated user from
 * SystemInfo, under a root directory taken from the init properties. getOperationSetsForUser fills
 * a cache that maps each user name to the Vector of that user's deserialized sets.
 * updateOperationSet and deleteOperationSet replace the whole cache with an empty table and
 * refresh lastTimeChanged, so pollers of getLastChangedTime can notice the change. The public
 * methods wrap any Throwable, after logging it, in a RemoteException.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.indelible.oid.OperationSetIDFactory;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.exceptions.UserNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class OperationSetStorageImpl implements OperationSetStorage
{
	OperationSetIDFactory oidFactory;
	File   operationSetStorageDir;
	/**
	 * Maps a user name string to a Vector of OperationSet. It is rebuilt from disk lazily, one
	 * user at a time.
	 */
	Hashtable setCache;
	long	lastTimeChanged;
	public static final String storageDirPropertyName = "com.qualatia.indelible.client.OperationSetStorageDirName";
	Logger logger;

	/**
	 * The storage-directory property must be present, because File rejects a null pathname. mkdir
	 * creates only the last directory level, so the parent must already exist.
	 */
	public OperationSetStorageImpl(OperationSetIDFactory inOidFactory, Properties initProperties) throws IOException
	{
		setCache = new Hashtable();
		lastTimeChanged = new Date().getTime();
                logger = Logger.getLogger(OperationSetStorageImpl.class);
		oidFactory = inOidFactory;
		String storageDirName = initProperties.getProperty(storageDirPropertyName);
		operationSetStorageDir = new File(storageDirName);
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.1", new Object[]{storageDirName}));
		if (!operationSetStorageDir.exists())
		{
			operationSetStorageDir.mkdir();
			logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.2"));
		}
	}
	public synchronized OperationSet updateOperationSet(OperationSet updateSet) throws RemoteException, IOException
	{
		try
		{
			OperationSetID newID;
			File operationSetFile;
			// A set that already has an ID must already have a file. Otherwise the
			// FileNotFoundException ends up as a RemoteException through the catch below.
			if (updateSet.getID() != null)
			{
				operationSetFile = getOperationSetFile(updateSet.getID());
				if (operationSetFile.exists() == false)
					throw new FileNotFoundException("No operation set file for "+updateSet.getID());
			}
			else
			{
				// A set that has never been saved gets a fresh ID from the factory before its file
				// path is built, because the path is derived from the ID.
				newID = oidFactory.getNewBackupSetID();
				updateSet.setID(newID);
				operationSetFile = getOperationSetFile(updateSet.getID());
				logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.4", new Object[]{newID}));
			}

			// This call fills the cache for the current user if it is empty. storedSets is
			// therefore the same Vector the display info came from, and its entries line up index
			// by index with curSets.
			OperationSetDisplayInfo[] curSets = getOperationSetsForUser();
			Vector storedSets = (Vector)setCache.get(SystemInfo.getSystemInfo().getSASLAuthenticatedUser().toString());
			boolean conflict = false;
			int tagNum = 1;

			// Suffixes are always added to the original name, so repeated clashes give "Daily#2",
			// not "Daily#1#2".
			String origName = updateSet.name;

			// The loop repeats until a full pass finds no stored set with the same name and a
			// different ID. For example, "Daily" clashing with another "Daily" becomes "Daily#1",
			// and if "Daily#1" is also taken, the next pass makes it "Daily#2".
			do
			{
				conflict = false;
				for (int curSetNum = 0; curSetNum < curSets.length ; curSetNum++)
				{
					OperationSet storedSet = (OperationSet)storedSets.elementAt(curSetNum);
					if (curSets[curSetNum].name.equals(updateSet.name)
							&& !storedSet.getID().toString().equals(updateSet.getID().toString()))
					{
						conflict = true;
						String newName = origName+"#"+tagNum;
						logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.6", new Object[]{updateSet.name, newName}));
						updateSet.name = newName;
						tagNum++;
					}
				}
			}
			while(conflict);

			// The file is written with the final, de-duplicated name. The timestamp and the cache
			// reset come after the write, so pollers only see the change once it is on disk.
			serializeToFile(operationSetFile, updateSet);
			lastTimeChanged = new Date().getTime();
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.7", new Object[]{updateSet.getID()}));
			// Every user's entry is dropped, so the next listing rereads the files and picks up
			// the new or renamed set.
			setCache = new Hashtable();	// Clear cache
			return updateSet;
		}
		catch (Throwable e)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.8"), e);
			throw new RemoteException("Caught error/exception in updateOperationSet", e);
		}
	}

	public OperationSet retrieveOperationSet(OperationSetID id) throws RemoteException, IOException
	{
		try
		{
			// Reads straight from disk rather than from the cache, so it always returns a freshly
			// deserialized copy.
			File operationSetFile = getOperationSetFile(id);
			if (operationSetFile.exists() == false)
				throw new FileNotFoundException("No operation set file for "+id);;

			OperationSet returnSet = deserializeFromFile(operationSetFile);
			logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.11", new Object[]{returnSet}));
			return returnSet;
		}
		catch (Throwable e)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.12"), e);
			throw new RemoteException("Caught error/exception in updateOperationSet", e);
		}
	}

	OperationSet deserializeFromFile(File operationSetFile) throws RemoteException, IOException
	{
		OperationSet returnSet;
		// The file stream is closed in the finally block even if reading or deserializing fails.
		FileInputStream operationSetIS = new FileInputStream(operationSetFile);
		try
		{
			ObjectInputStream deserializer = new ObjectInputStream(operationSetIS);
			try
			{
				returnSet = (OperationSet)deserializer.readObject();
			} catch (ClassNotFoundException e)
			{
				returnSet = null;
				// A missing class is turned into an InternalError. The public callers catch it as
				// a Throwable and wrap it.
				throw new InternalError("deserialized object class not found");
			}
			deserializer.close();
		}
		finally
		{
			operationSetIS.close();
		}
		return returnSet;
	}

	/**
	 * FileOutputStream truncates any existing file, so an update replaces the stored set
	 * completely.
	 */
	void serializeToFile(File outputFile, OperationSet serializeSet) throws IOException
	{
		FileOutputStream operationSetOS = new FileOutputStream(outputFile);
		try
		{
			ObjectOutputStream serializer = new ObjectOutputStream(operationSetOS);
			serializer.writeObject(serializeSet);
			// Closing the ObjectOutputStream flushes its internal buffer into the file. Closing
			// only the file stream in the finally block would not write those buffered bytes.
			serializer.close();
		}
		finally
		{
			operationSetOS.close();
		}
	}

	File getOperationSetFile(OperationSetID setIDForFile)
	{
		File userDirFile = getUserDir();
		File operationSetFile = new File (userDirFile, setIDForFile.toString()+".operationset");
		return operationSetFile;
	}

	/**
	 * Returns the current user's directory and creates it on first use. Returns null when
	 * SystemInfo cannot name an authenticated user.
	 */
	File getUserDir()
	{
		File userDirFile;
		try {
			userDirFile = new File(operationSetStorageDir, SystemInfo.getSystemInfo().getSASLAuthenticatedUser().toString());
		} catch (UserNotFoundException e) {
			e.printStackTrace();
			userDirFile = null;
			return null;
		}
		if (userDirFile.exists() == false)
		{
			userDirFile.mkdir();
		}
		return userDirFile;
	}
	public long getLastChangedTime() {
		return lastTimeChanged;
	}
	
	/**
	 * Returns null when the user directory does not exist or is not a directory. On a cache hit it
	 * builds display info from the cached sets. On a miss it deserializes every file that
	 * OperationSetFilter accepts and caches the resulting Vector under the user name.
	 */
	public synchronized OperationSetDisplayInfo[] getOperationSetsForUser() throws RemoteException, IOException
	{
		try
		{
			OperationSetFilter filter = new OperationSetFilter();
			File userDir = getUserDir();
			OperationSetDisplayInfo[] returnInfo = null;
			String userName = SystemInfo.getSystemInfo().getSASLAuthenticatedUser().toString();
			
			if (userDir.exists() && userDir.isDirectory())
			{
				if (setCache.containsKey(userName))
				{
					Vector userSets = (Vector)setCache.get(userName);
					returnInfo = new OperationSetDisplayInfo[userSets.size()];
					for (int curOperationSetNum = 0 ; curOperationSetNum < userSets.size() ; curOperationSetNum++)
					{
						OperationSet curOperationSet = (OperationSet)userSets.elementAt(curOperationSetNum);
						returnInfo[curOperationSetNum] = new OperationSetDisplayInfo (curOperationSet.getID(), curOperationSet.getName());
					}
				}
				else
				{
					File[] operationSetFiles = userDir.listFiles(filter);
					Vector userSets = new Vector();
					returnInfo = new OperationSetDisplayInfo[operationSetFiles.length];
					for (int curOperationSetNum = 0; curOperationSetNum < operationSetFiles.length; curOperationSetNum++)
					{
						OperationSet curOperationSet = deserializeFromFile(operationSetFiles[curOperationSetNum]);
						userSets.add(curOperationSet);
						returnInfo[curOperationSetNum] = new OperationSetDisplayInfo (curOperationSet.getID(), curOperationSet.getName());
					}
					setCache.put(userName, userSets);
				}
			}
			return returnInfo;
		}
		catch (Throwable e)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.16"), e);
			throw new RemoteException("Caught error/exception in updateOperationSet", e);
		}
	}

	public synchronized void deleteOperationSet(OperationSetID deleteID)
			throws RemoteException, IOException {
		try
		{
			setCache = new Hashtable();
			// The cache is cleared before loading the set so that later listings reread from disk.
			OperationSet removeSet = retrieveOperationSet(deleteID);
			removeSet.decrementUsage();
			// The usage count decides whether the set is still referenced. For example, a count of
			// 2 drops to 1 and the set is saved again, while a count of 1 drops to 0 and the file
			// is removed.
			if (removeSet.getUsageCount() <= 0)
			{
				File operationSetFile = getOperationSetFile(deleteID);
	
				operationSetFile.delete();
			}
			else
			{
				// Saving again persists the lowered count. It also reruns the name-clash check in
				// updateOperationSet.
				updateOperationSet(removeSet);	 // Update the set to reflect the deletion of the referring execution
			}
			
			lastTimeChanged = new Date().getTime();;
		}
		catch (Throwable e)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.18"), e);
			throw new RemoteException("Caught error/exception in updateOperationSet", e);
		}
	}

}
