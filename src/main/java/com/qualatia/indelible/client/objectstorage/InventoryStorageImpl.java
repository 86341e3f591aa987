/*
 * Stores inventories as objects in a storage directory, with each inventory's own files kept in an
 * inventories subdirectory under a name built from its object ID. Construction takes the storage
 * directory from a property, makes sure the subdirectory exists, and sweeps both directories once,
 * removing entries that do not belong to a loadable persistent inventory. Creating an inventory
 * assigns a fresh ID, opens a FileInventory at its path, sets its owner, stores it through the
 * inherited object store and closes it. Deleting removes the stored object first and only then the
 * inventory's files on disk.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.operationqueue.FileInventory;
import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.client.operationqueue.InventoryManager;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class InventoryStorageImpl extends ObjectStorageCore implements
		InventoryStorage {
	private static final long serialVersionUID = -6739274055957787662L;
	private static final String kInventoryDirName = "inventories";
	/**
	 * Appended to an ID's string form to name an inventory's path, and stripped by
	 * getInventoryIDForFile to recover the ID.
	 */
	private static final String kInventoryFileSuffix = ".inventory";
	
	protected File inventoryDir;
	protected FilePath inventoryDirPath;
	private Logger logger = Logger.getLogger(getClass());

	public InventoryStorageImpl(ObjectIDFactory oidFactory,
			MonitoredProperties props) throws IOException 
	{
		// The storage directory comes from this property and is handed to the base store; the
		// inventories subdirectory below is placed inside the base store's objectStorageDir.
		super(oidFactory, new File(props.getProperty("com.qualatia.indelible.client.InventoryStorageDir")));
		inventoryDirPath = FilePath.getFilePath(objectStorageDir).getChild(kInventoryDirName);
		inventoryDir = new File(inventoryDirPath.toString());
		if (!inventoryDir.exists())
			inventoryDir.mkdirs();
		// Checked after mkdirs, so a plain file already holding that name, or a failed mkdirs,
		// ends construction with IOException.
		if (!inventoryDir.isDirectory())
			throw new IOException(inventoryDir.getAbsolutePath()+" is not a directory");
		// Runs last, once inventoryDir is set, because the sweep must skip that directory in its
		// first pass and look inside it in its second.
		cleanupDirectory();
	}

	/**
	 * The first pass deletes each storage entry unless it is an object file that loads as a
	 * non-temporary FileInventory, or is the inventory directory itself. The second pass deletes
	 * inventory entries whose names do not parse to an ID or whose object no longer loads. Any
	 * Throwable stops the sweep and is only logged, so construction still succeeds with some
	 * entries left behind.
	 */
	private void cleanupDirectory()
	{
		try
		{
			File [] allFiles = objectStorageDir.listFiles();
			ObjectFileFilter fileFilter = new ObjectFileFilter();
			for (int curFileNum = 0; curFileNum < allFiles.length; curFileNum++)
			{
				File curFile = allFiles[curFileNum];
				boolean deleteFile = false;
				if (fileFilter.accept(curFile))
				{
					try
					{
						// Each failure to parse or load the object file is caught below and marks
						// the file for deletion instead of stopping the sweep.
						ObjectID curID = getIDFromFileName(curFile.getName());
						IndelibleObject curObject = retrieveObject(curID);
						if (curObject instanceof FileInventory)
						{
							FileInventory curInventory = (FileInventory)curObject;
							// Temporary inventories do not outlast construction of a new store:
							// their object file is removed here.
							if (curInventory.isTemporary())
								deleteFile = true;
						}
						else
							deleteFile = true;
					}
					catch (IllegalArgumentException e)
					{
						deleteFile = true;
					} catch (FileNotFoundException e) 
					{
						deleteFile = true;
					} catch (IOException e) 
					{
						deleteFile = true;
					}
				}
				else
				{
					// The inventory directory sits among the storage entries but is not an object
					// file; without this skip the sweep would delete it.
					if (curFile.equals(inventoryDir))
						continue;
					deleteFile = true;
				}
				if (deleteFile)
					curFile.delete();
			}
			// Now, clean up any old inventory directories
			File oldInventoryFiles[] = inventoryDir.listFiles();
			for (int curOldInventoryNum = 0; curOldInventoryNum < oldInventoryFiles.length; curOldInventoryNum++)
			{
				File curInventoryFile = oldInventoryFiles[curOldInventoryNum];
				ObjectID inventoryID = getInventoryIDForFile(curInventoryFile);
				boolean delete = false;
				if (inventoryID == null)
				{
					logger.error(new ErrorLogMessage("Removing non-inventory file {0} from inventory directory {1}", new Serializable [] {curInventoryFile.getName(), inventoryDir.getAbsolutePath()}));
					delete = true;
				}
				else
				{
					IndelibleObject inventoryObject = null;
					try {
						// An IOException is swallowed and leaves the object null, so a load
						// failure is handled like a missing object and the entry is removed.
						inventoryObject = retrieveObject(inventoryID);
					} catch (IOException e) {
					}
					if (inventoryObject == null)
					{
						logger.error(new ErrorLogMessage("Removing orphaned inventory file {0}", new Serializable [] {curInventoryFile.getName()}));
						delete = true;
					}
						
				}
				if (delete)
				{
					// Children are deleted one level deep before the entry itself, since
					// File.delete removes only empty directories.
					File deleteFiles[] = curInventoryFile.listFiles();
					// listFiles() returns null for plain files
					if (deleteFiles != null)
					{
						for (int curDeleteFileNum = 0; curDeleteFileNum < deleteFiles.length; curDeleteFileNum++)
							deleteFiles[curDeleteFileNum].delete();
					}
					if (!curInventoryFile.delete())
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not delete file {0} from inventory dir {1}", new Serializable []{curInventoryFile.getName(), inventoryDir.getAbsolutePath()}));
				}
			}
		} catch(Throwable t)
		{
			logger.error(new ErrorLogMessage("Unexpected exception while cleaning up inventory storage"), t);
		}
	}
	
	private ObjectID getInventoryIDForFile(File inventoryFile)
	{
		String inventoryFileName = inventoryFile.getName();
		if (!inventoryFileName.endsWith(kInventoryFileSuffix))
			return null;
		// For a name "<id>.inventory" this keeps "<id>"; names without the suffix were rejected
		// above, and a string the factory cannot parse also yields null.
		String objectIDStr = inventoryFileName.substring(0, inventoryFileName.lastIndexOf(kInventoryFileSuffix));
		ObjectID returnID = null;
		try
		{
			returnID = ObjectIDFactory.reconstituteFromString(objectIDStr);
		} catch (IllegalArgumentException e)
		{
			return null;
		}
		return returnID;
	}
	/**
	 * The four public create methods differ only in the temporary flag and the owner; each logs a
	 * CorruptedFileException from createInventory and rethrows it as IOException.
	 */
	public Inventory createPersistentInventory() throws IOException
	{
		try
		{
			return createInventory(false, null);
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new IOException("Could not create new inventory file - already corrupted");
		}
	}
	@Override
	public Inventory createPersistentInventory(User owner) throws IOException
	{
		try
		{
			return createInventory(false, owner);
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new IOException("Could not create new inventory file - already corrupted");
		}
	}
	public Inventory createTemporaryInventory() throws IOException 
	{
		try
		{
			return createInventory(true, null);
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new IOException("Could not create new inventory file - already corrupted");
		}
	}
	@Override
	public Inventory createTemporaryInventory(User owner) throws IOException
	{
		try
		{
			return createInventory(true, owner);
		} catch (CorruptedFileException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new IOException("Could not create new inventory file - already corrupted");
		}
	}
	
	/**
	 * The inventory is opened before its OID and owner are set and is closed on every exit: after
	 * a missing user, and in finally after createObject whether storing succeeds or not. The
	 * returned inventory is therefore already closed.
	 */
	protected Inventory createInventory(boolean temporary, User owner) throws IOException, CorruptedFileException
	{
		FileInventory newInventory;
		ObjectID newOID = oidFactory.getNewOID(Inventory.class);
		FilePath inventoryPath = getFilePathForInventoryID(newOID);
		newInventory = new FileInventory(inventoryPath, temporary);
		newInventory.open();
		((SimpleIndelibleObject)newInventory).setOID(newOID);
		try 
		{
			// With no owner given, the SASL-authenticated user owns the inventory; if the user is
			// not found, creation fails with IOException.
			if (owner != null)
				newInventory.setOwner(owner);
			else
				newInventory.setOwner(SystemInfo.getSystemInfo().getSASLAuthenticatedUser());
		} catch (UserNotFoundException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Got user not found exception creating queue"), e);
			newInventory.close();
			throw new IOException("Could not create inventory - authenticated user not found");
		}
		try
		{
			createObject(newInventory);
		}
		finally
		{
			newInventory.close();
		}
		return newInventory;
	}
	
	private FilePath getFilePathForInventoryID(ObjectID inventoryID)
	{
		// An ID whose string form is S maps to the child "S.inventory" of the inventory directory,
		// the same name getInventoryIDForFile turns back into the ID.
		return inventoryDirPath.getChild(inventoryID.toString()+kInventoryFileSuffix);
	}

	@Override
	public boolean deleteObject(ObjectID deleteObjID)
			throws RemoteException, IOException 
			{
		// Base deletion runs first; if it reports false, the inventory's files are left untouched
		// and false is returned.
		if (!super.deleteObject(deleteObjID))
			return false;
		FilePath inventoryFilePath = getFilePathForInventoryID(deleteObjID);
		ClientFile deleteFile = SystemInfo.getSystemInfo().getClientFileForPath(inventoryFilePath);
		File [] inventoryFiles = deleteFile.listFiles();
		// The loop runs only when a listing comes back, so a path with no listing goes straight to
		// the final delete.
		for (int curFileNum = 0; inventoryFiles != null && curFileNum < inventoryFiles.length; curFileNum++)
			inventoryFiles[curFileNum].delete();
		deleteFile.delete();
		return true;
	}
	

	public boolean deleteObject(InventoryManager wrapper) throws RemoteException, IOException 
	{
		// Unwraps the manager to its FileInventory to get the ID; any other Inventory type fails
		// here with ClassCastException.
		return deleteObject(((FileInventory) wrapper.getInventory()).getOID());
	}
}
