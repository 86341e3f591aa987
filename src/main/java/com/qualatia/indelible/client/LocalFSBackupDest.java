/*
 * Abstract backup destination that lives in a directory on a local file system volume, or on the
 * current volume of a multi-volume set. A reflection factory picks the platform subclass by OS
 * name. The destination keeps its location as a volume plus a volume-relative path, and resolves
 * the root, info, versions, modified and deleted directories beneath it on demand. Call readInfo
 * to load options, sync state and encryption keys from the XML info file under the root. Call
 * setVersionTime before using the current-version directory helpers; that call also fixes the
 * incremental root.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.mediasets.MediaSetExhaustedException;
import com.qualatia.indelible.client.mediasets.VolumeListSet;
import com.qualatia.indelible.client.mediasets.VolumeSet;
import com.qualatia.indelible.client.objectstorage.IndelibleObjectHandle;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.iGeekLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class LocalFSBackupDest extends LocalBackupDest implements Serializable
{
	static final long serialVersionUID = 3738047390180508252L;
	/**
	 * Accepts only names whose first and last characters are digits and that parse as a long, e.g.
	 * "12345" passes, "12a45" fails the parse and "-5" fails the first-character test; version
	 * directories are listed through this filter before being parsed as dates.
	 */
	static FilenameFilter versionDirFilter = new FilenameFilter()
			{
				public boolean accept(File parent, String curFileName)
				{
					if (Character.isDigit(curFileName.charAt(0)) && Character.isDigit(curFileName.charAt(curFileName.length() - 1)))
					{
						try
						{
							Long.parseLong(curFileName);
							return true;
						}
						catch (NumberFormatException e)
						{
							return false;
						}
					}
					return false;
				}
			};
	
	/**
	 * Optional directory below the root that narrows most lookups; getRoot(true) and the info-file
	 * methods ignore it.
	 */
	private ClientFile selectedSubDir;

	/**
	 * Volume holding the destination; together with path it locates the root, and
	 * advanceToNextVolume replaces it.
	 */
	protected Volume destinationVolume;
	/**
	 * Non-null only when the destination was set from a VolumeSet; setRoot clears it, which makes
	 * getVolumeSet fall back to a one-volume list.
	 */
	protected IndelibleObjectHandle volumeSetHandle;
	/**
	 * Root location relative to the volume root, with no leading separator; setVolumeSet makes it
	 * empty so the root is the volume root itself.
	 */
	protected String path;
	
	/**
	 * Delegates to the reflection factory, which needs the platform subclass to have a public
	 * constructor taking a ClientFile.
	 */
	public static LocalFSBackupDest getLocalFSBackupDest(ClientFile destination)
	{
		return newLocalFSBackupDest(destination);
	}
	
	/**
	 * Delegates to the reflection factory, which needs the platform subclass to have a public
	 * constructor taking a VolumeSet.
	 */
	public static LocalBackupDest getLocalFSBackupDest(VolumeSet destination)
	{
		return newLocalFSBackupDest(destination);
	}
	
	
	@SuppressWarnings("unchecked")
	private static LocalFSBackupDest newLocalFSBackupDest(Object destination)
			throws InternalError {
		LocalFSBackupDest returnDest = null;
		String osName = System.getProperty("os.name");
		String className = null;
		Logger logger = Logger.getLogger(LocalFSBackupDest.class);
		if (osName.equals("Windows 2000"))
		{
			className = "com.qualatia.indelible.client.windows.Windows2000LocalFSBackupDest";
		}
		if (osName.equals("Mac OS X"))
		{
			className = "com.qualatia.indelible.client.macos.macosx.MacOSXLocalFSBackupDest";
		}
		if (osName.equals("Linux"))
		{
			className = "com.qualatia.indelible.client.linux.LinuxLocalFSBackupDest";
		}
		try {
			Class localFSDestClass = Class.forName(className);
			Class[] constructorArgClasses = null;
			// The constructor is looked up by the declared parameter type, not by the argument's
			// runtime class, so subclasses of ClientFile or VolumeSet still match the one-argument
			// constructor.
			if (destination instanceof ClientFile)
			{
				constructorArgClasses = new Class[]{ClientFile.class};
			}
			if (destination instanceof VolumeSet)
			{
				constructorArgClasses = new Class[]{VolumeSet.class};
			}
			if (constructorArgClasses == null)
				constructorArgClasses = new Class[]{destination.getClass()};
			Constructor localFSBackupDestConstructor = localFSDestClass.getConstructor(constructorArgClasses); 
			Object[] constructorArgs = new Object[1];
			constructorArgs[0] = destination;
			returnDest = (LocalFSBackupDest) localFSBackupDestConstructor.newInstance(constructorArgs);
		} catch (Exception e) {
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "LocalFSBackupDest.5"), e);
		}
		if (returnDest == null)
			throw new InternalError("Could not create LocalFSBackupDest");
		return returnDest;
	}
	/**
	 * Sets the information for this destination to use a certain version.  Passing in a null Date clears the
	 * version time and leaves the rest of the version information unchanged.
	 */
	
	public void setVersionTime(Date newVersionTime, int incrementalLevel) throws IOException
	{
		// The field is assigned before the null check, so passing null clears the time but keeps
		// the old version dir name and incremental root.
		versionTime = newVersionTime;
		
		if (versionTime == null)
			return;
		initDateFormatter();
		// SimpleDateFormat is not thread-safe, so every format and parse on the shared formatter
		// holds its lock.
		synchronized(dateFormatter)
		{
			currentVersionDirName = dateFormatter.format(newVersionTime);
		}
		if (getOptions().isIncremental())
		{
			String incrementalDirName = makeIncrementalDirName(dateFormatter, newVersionTime, incrementalLevel);
			// The incremental directory is always placed under the real root, ignoring the
			// selected subdir; the subdir name is then appended, so getDestRoot mirrors the same
			// subtree inside the incremental dir.
			incrementalRoot = destinationVolume.getClientFile(getRoot(true), incrementalDirName);
			if (selectedSubDir != null)
				incrementalRoot = incrementalRoot.getChild(selectedSubDir.getName());
		}
	}
	
	public Date getVersionTime()
	{
		return versionTime;
	}
	
	/**
	 * Writes the info file only into an existing root and never creates the root; a missing root
	 * is reported as IOException.
	 */
	public void writeInfo() throws IOException, KeysDontMatchException
	{
		ClientFile root = getRoot(true);
		if (root != null && root.exists())
		{
			writeInfo(root);
		}
		else
			throw new IOException("root is null or does not exist");
	}

	@Override
	public boolean hasInfo()
	{
		// True only if both the info directory and the info file exist under the root, ignoring
		// the selected subdir.
		File destInfoDir = new File(getRoot(true), getInfoDirName());
		File destInfoFile = new File(destInfoDir, getInfoFileName());
		if (destInfoDir.exists() && destInfoFile.exists())
			return true;
		return false;
	}
	
	/**
	 * Reads only the synchronize flag and sync state, without resetting other options; an
	 * unreadable or malformed info file makes it return silently with nothing changed.
	 */
	public void readLastSyncDate()
	{
		Document infoFileDoc;
		ClientFile root = getRoot(true);
		if (root != null && root.exists())
		{
			File destInfoDir = new File(root, getInfoDirName());
			File destInfoFile = new File(destInfoDir, getInfoFileName());

			if (!hasInfo())
			{
				return;
			}
			// It has the info file.  Read it
			try 
			{
				FileInputStream infoFileIn = new FileInputStream(destInfoFile);
				try 
				{
					infoFileDoc = XMLUtils.getDocument(infoFileIn);
				} 
				catch (SAXException e) 
				{
					return;
				}
				finally
				{
					infoFileIn.close();
				}
			}
			catch(IOException e)
			{
				return;
			}
			Element rootElem = infoFileDoc.getDocumentElement();
			
			String synchronizeVal = XMLUtils.getNodeValue(rootElem, "synchronize");
			if (synchronizeVal != null && isYes(synchronizeVal))
			{
				addOption(BackupDest.kSynchronizeDest);
				String lastSyncVal = XMLUtils.getNodeValue(rootElem, "lastSyncTime");
				String syncPartnerVal = XMLUtils.getNodeValue(rootElem, "syncSource");

				// A missing or non-numeric lastSyncTime becomes 0, so lastSyncTime is then the
				// epoch rather than null.
				long lastSyncMS;
				if (lastSyncVal != null)
					try
					{
						lastSyncMS = Long.parseLong(lastSyncVal);
					}
					catch (NumberFormatException e)
					{
						lastSyncMS = 0;
					}
				else
					lastSyncMS = 0;

				lastSyncTime = new Date(lastSyncMS);
				if (syncPartnerVal != null)
					syncSource = new File(syncPartnerVal);
				else
					syncSource = null;
			}
		}
	}
	
	/**
	 * Rebuilds the option set from the info file alone; resetOptions runs first so no option from
	 * an earlier setup survives. Throws IOException when the root is missing, the XML cannot be
	 * parsed, or the key file cannot be read.
	 */
	public void readInfo() throws IOException
	{
		Document infoFileDoc;
		ClientFile root = getRoot(true);
		if (root != null && root.exists())
		{
			resetOptions();
			File destInfoDir = new File(root, getInfoDirName());
			File destInfoFile = new File(destInfoDir, getInfoFileName());

			if (!hasInfo())
			{
				// A root without an info file is treated as a clone destination and gets no other
				// options.
				setOptions(new BackupDestOption[]{BackupDest.kCloneDest});
				return;
			}
			// It has the info file.  Read it
			FileInputStream infoFileIn = new FileInputStream(destInfoFile);
			try 
			{
				infoFileDoc = XMLUtils.getDocument(infoFileIn);
			} 
			catch (SAXException e) 
			{
				throw new IOException("SAXException reading XML data");
			}
			finally
			{
				infoFileIn.close();
			}
			Element rootElem = infoFileDoc.getDocumentElement();
			
			String compressedVal = XMLUtils.getNodeValue(rootElem, "compressed");
			String incrementalVal = XMLUtils.getNodeValue(rootElem, "incremental");
			String versionedVal = XMLUtils.getNodeValue(rootElem, "versioned");
			String versionedRemovableVal = XMLUtils.getNodeValue(rootElem, "versionedRemovable");
			String passwordProtectedVal = XMLUtils.getNodeValue(rootElem, "passwordProtected");
			String synchronizeVal = XMLUtils.getNodeValue(rootElem, "synchronize");
			String createNewFoldersVal = XMLUtils.getNodeValue(rootElem, "createNewFolders");
			String missingItemsActionVal = XMLUtils.getNodeValue(rootElem, "missingItemsAction");
			String hintVal = XMLUtils.getNodeValue(rootElem, "hint");
			boolean compressed = false;
			boolean passwordProtected = false;
			// Stays true unless incremental, versioned, versionedRemovable or synchronize is set;
			// compression and password protection alone still count as a simple copy.
			boolean isSimpleCopy = true;
			if (compressedVal != null)
			{
				if (isYes(compressedVal))
					addOption(BackupDest.kCompressedDest);
			}
			if (passwordProtectedVal != null)
			{
				if (isYes(passwordProtectedVal))
					addOption(BackupDest.kPasswordProtectedDest);
			}
			if (incrementalVal != null)
			{
				if (isYes(incrementalVal))
				{
					addOption(BackupDest.kIncrementalDest);
					isSimpleCopy = false;
				}
			}
			if (versionedVal != null)
			{
				if (isYes(versionedVal))
				{
					addOption(BackupDest.kVersionedDest);
					isSimpleCopy = false;
				}
			}
			if (versionedRemovableVal != null)
			{
				if (isYes(versionedRemovableVal))
				{
					addOption(BackupDest.kVersionedRemovableDest);
					isSimpleCopy = false;
				}
			}
			if (synchronizeVal != null)
			{
				if (isYes(synchronizeVal))
				{
					isSimpleCopy = false;
					addOption(BackupDest.kSynchronizeDest);
					String lastSyncVal = XMLUtils.getNodeValue(rootElem, "lastSyncTime");
					String syncPartnerVal = XMLUtils.getNodeValue(rootElem, "syncSource");

					long lastSyncMS;
					if (lastSyncVal != null)
						try
						{
							lastSyncMS = Long.parseLong(lastSyncVal);
						}
						catch (NumberFormatException e)
						{
							lastSyncMS = 0;
						}
					else
						lastSyncMS = 0;

					lastSyncTime = new Date(lastSyncMS);
					if (syncPartnerVal != null)
						syncSource = new File(syncPartnerVal);
					else
						syncSource = null;
				}
			}
			if (isSimpleCopy)
				addOption(BackupDest.kSimpleCopyDest);
			if (createNewFoldersVal != null)
			{
				if (isYes(createNewFoldersVal))
					addOption(BackupDest.kCreateNewFolders);
			}
			// 256 = leave missing items, 512 = delete missing items, 1024 = move missing items to trash
			int newMissingItemsActionInt;
			// Default when the file does not say: keep missing items for incremental or versioned
			// destinations, delete them otherwise.
			if (getOptions().isIncremental() || getOptions().isVersioned())
				newMissingItemsActionInt = BackupDestOption.kLeaveMissingItems;
			else
				newMissingItemsActionInt = BackupDestOption.kDeleteMissingItems;
			if (missingItemsActionVal != null)
			{
				try
				{
					// On a parse failure the default from above is kept, and it already passes the
					// check that follows.
					newMissingItemsActionInt = Integer.parseInt(missingItemsActionVal);
				}
				catch (NumberFormatException e) 
				{
				}
				// Any number other than the three known codes is coerced to leave, e.g. a stored
				// "7" yields kLeaveMissingItems.
				if (newMissingItemsActionInt != BackupDestOption.kDeleteMissingItems && 
						newMissingItemsActionInt != BackupDestOption.kLeaveMissingItems &&
						newMissingItemsActionInt != BackupDestOption.kMoveMissingItemsToTrash)
							newMissingItemsActionInt = BackupDestOption.kLeaveMissingItems;
			}
			switch (newMissingItemsActionInt)
			{
			case BackupDestOption.kDeleteMissingItems:
				addOption(BackupDest.kDeleteMissingItems);
				break;
			case BackupDestOption.kLeaveMissingItems:
				addOption(BackupDest.kLeaveMissingItems);
				break;
			case BackupDestOption.kMoveMissingItemsToTrash:
				addOption(BackupDest.kMoveMissingItemsToTrash);
				break;
			}
			// The hint is reset to empty first, so an unprotected destination never keeps a hint
			// left over from earlier.
			setEncryptionHint("");
			if (getOptions().isPasswordProtected())
			{
				// The keys are read by Java deserialization from the key file in the info
				// directory; both streams are closed whether or not the read succeeds.
				File keyFile = new File(destInfoDir, getKeyFileName());
				FileInputStream keyFileIn = new FileInputStream(keyFile);
				try {
					ObjectInputStream objectIn = new ObjectInputStream(keyFileIn);
					setEncryptionKeys((EncryptionKeys)objectIn.readObject());
					objectIn.close();
				} catch (ClassNotFoundException e1) {
					throw new IOException("Could not read encryption keys: " + e1.getMessage());
				} finally {
					keyFileIn.close();
				}
				if (hintVal != null)
					setEncryptionHint(hintVal);
			}
				
		}
		else
			throw new IOException("root is null or does not exist");
	}

	/**
	 * Case-insensitive test of the first letter only: "yes", "Y" and "yep" are true, while "no"
	 * and "" are false.
	 */
	private boolean isYes(String checkStr) 
	{
		return checkStr.toUpperCase().startsWith("Y");
	}
	public Date getLastSyncTime() 
	{
		return lastSyncTime;
	}

	public void setLastSyncTime(Date lastSyncTime) 
	{
		this.lastSyncTime = lastSyncTime;
	}

	public File getSyncSource() 
	{
		return syncSource;
	}

	public void setSyncSource(File syncPartner) 
	{
		this.syncSource = syncPartner;
	}

	public ClientFile getMasterInfoDir() throws IOException 
	{
		return getInfoDirForDirectory(getRoot(true));
	}

	/**
	 * Creates the info directory when absent; if something that is not a directory already has
	 * that name, it throws rather than overwrite it.
	 */
	public ClientFile getInfoDirForDirectory(ClientFile destDir) throws IOException 
	{
		ClientFile infoDir = destDir.getChild(getInfoDirName());
		if (!infoDir.exists())
			infoDir.mkdir();
		else
		{
			if (!infoDir.isDirectory())
			{
				throw new IOException(infoDir + " is not a directory");
			}
		}
		return infoDir;
	}

	/**
	 * Lazy creation with a double check, so concurrent callers share one formatter; the field is
	 * assigned only after createDateFormatter returns.
	 */
	private void initDateFormatter()
	{
		if (dateFormatter == null)
		{
			synchronized(this)
			{
				if (dateFormatter == null)
				{
					SimpleDateFormat newDateFormatter = createDateFormatter();
					dateFormatter = newDateFormatter;
				}
			}
		}
	}
	/**
	 * Returns null unless the destination is incremental or versioned-removable, and also when no
	 * directory name parses; otherwise it returns one entry per parsed directory, sorted by
	 * Arrays.sort.
	 */
	public IncrementalBackupInfo [] getIncrementalInfo()
	{
		if (!getOptions().isIncremental() && !getOptions().isVersionedRemovableDest())
			return null;
		FilenameFilter incrementalDirFileNameFilter = new FilenameFilter()
		{
			public boolean accept(File parent, String name)
			{
				if (name.startsWith("full-"))
					return true;
				if (name.startsWith("incremental-"))
					return true;
				if (name.startsWith("level-"))
					return true;
				if (name.startsWith("versioned-"))
					return true;
				
				return false;
			}	
		};
		String [] incrementalDirs = getRoot(true).list(incrementalDirFileNameFilter);
		if (incrementalDirs != null && incrementalDirs.length != 0)
		{
			initDateFormatter();

			ArrayList<IncrementalBackupInfo>returnInfoList = new ArrayList<IncrementalBackupInfo>();
			for (int curIncrementalDirNum = 0; curIncrementalDirNum < incrementalDirs.length; curIncrementalDirNum++)
			{
				String name = incrementalDirs[curIncrementalDirNum];
				String datePart = null;
				int level = 0;
				// Name layouts and their levels: "full-D" gives 0, "incremental-D" gives 1, and
				// "level-N-D" or "versioned-N-D" give N; e.g. "level-3-D" finds '-' at index 7,
				// reads level 3 and takes the date from index 8.
				if (name.startsWith("full-"))
				{
					datePart = name.substring(5);
					level = 0;
				}
				if (name.startsWith("incremental-"))
				{
					datePart = name.substring(12);
					level = 1;
				}
				
				if (name.startsWith("level-"))
				{
					int levelNumEndPos = name.indexOf('-', 6);
					// An empty level field such as "level--D" puts the dash at index 6, below 7,
					// so the entry is skipped.
					if (levelNumEndPos < 7)
						continue;
					
					String levelNumString = name.substring(6, levelNumEndPos);
					try
					{
						level = Integer.parseInt(levelNumString);
					}
					catch (NumberFormatException e)
					{
						continue;
					}
					datePart = name.substring(levelNumEndPos + 1);
				}
				if (name.startsWith("versioned-"))
				{
					int levelNumEndPos = name.indexOf('-', 10);
					// Same rule for the longer prefix: the level must have at least one character
					// starting at index 10.
					if (levelNumEndPos < 11)
						continue;
					
					String levelNumString = name.substring(10, levelNumEndPos);
					try
					{
						level = Integer.parseInt(levelNumString);
					}
					catch (NumberFormatException e)
					{
						continue;
					}
					datePart = name.substring(levelNumEndPos + 1);
				}
				if (datePart != null)
				{
					Date incrementalTime = null;
		    		synchronized(dateFormatter)
		    		{
		    			try 
		    			{
		    				incrementalTime = dateFormatter.parse(datePart);
		    			}
		    			catch (ParseException e)
		    			{
		    				Logger exceptionLogger = Logger.getLogger(getClass());
		    				exceptionLogger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "LocalFSBackupDest.63"), e);
		    				continue;
		    			}
		    		}
		    		// Entries carry no directory handle, only the level and the parsed time.
		    		IncrementalBackupInfo curInfo = new IncrementalBackupInfo((ClientFile) null, level, incrementalTime);
		    		returnInfoList.add(curInfo);
		    		
				}
			}
			if (returnInfoList.size() == 0)
				return null;
			IncrementalBackupInfo [] returnInfo = new IncrementalBackupInfo[returnInfoList.size()];
			returnInfo = returnInfoList.toArray(returnInfo);
			Arrays.sort(returnInfo);
			return returnInfo;
		}
		else
			return null;
	}
	/**
	 * For versioned destinations, lists the version directories under the root or the selected
	 * subdir without creating any, parses each name as a date, and returns them in ascending
	 * order; otherwise it returns only the root's last-modified time.
	 */
	public Date [] getAvailableVersions()
	{
		ClientFile root = getRoot();
		Date [] returnDates;
		if (getOptions().isVersioned())
		{
			// List all of the versions
			initDateFormatter();
			
			String [] versionDirNames = null;
			try 
			{
				ClientFile versionsDir;
				if (selectedSubDir == null)
					versionsDir = getVersionsDirForDirectory(root, false);
				else
					versionsDir = getVersionsDirForDirectory(selectedSubDir, false);
				if (versionsDir != null)
					versionDirNames = versionsDir.list(versionDirFilter);
				if (versionDirNames == null)
					versionDirNames = new String[0];
			} 
			catch (IOException e) 
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "LocalFSBackupDest.64"), e);
				versionDirNames = new String[0];
			}
			// Parsed dates are packed to the front by numDates, so names that fail to parse leave
			// no gaps once the array is trimmed.
			returnDates = new Date[versionDirNames.length];
			int numDates = 0;
			for (int curVersionDirNum = 0; curVersionDirNum < returnDates.length; curVersionDirNum++)
			{
				try 
				{
					synchronized(dateFormatter)
					{
						returnDates[numDates] = dateFormatter.parse(versionDirNames[curVersionDirNum]);
					}
					numDates++;
				} catch (ParseException e) 
				{
					Logger exceptionLogger = Logger.getLogger(getClass());
					exceptionLogger.error(new ErrorLogMessage("Caught exception ParseException"), e);
				}
			}
			returnDates = Arrays.copyOf(returnDates, numDates);
			Arrays.sort(returnDates);
			return returnDates;
		}
		else
		{
			returnDates = new Date[1];
			returnDates[0] = new Date(root.lastModified());
			return returnDates;
		}
	}
	
	/**
	 * Always creates the info directory as a side effect; only the versions directory below it
	 * honours makeDirs, and it returns null if that directory is absent and makeDirs is false.
	 */
	public ClientFile getVersionsDirForDirectory(ClientFile destDir, boolean makeDirs) throws IOException
	{
		ClientFile infoDir = getInfoDirForDirectory(destDir);
		ClientFile versionsDir = infoDir.getChild("versions");
		if (!versionsDir.exists())
		{
			if (makeDirs == false)
				return null;
			versionsDir.mkdir();
		}
		return versionsDir;
	}
	
	public ClientFile getCurrentVersionDirForDirectory(ClientFile destDir) throws IOException
	{
		return getCurrentVersionDirForDirectory(destDir, true);
	}
	
	/**
	 * Returns null when no version time has set the current version dir name, or when a directory
	 * is missing and makeDirs is false.
	 */
	public ClientFile getCurrentVersionDirForDirectory(ClientFile destDir, boolean makeDirs) throws IOException
	{
		ClientFile versionsDir = getVersionsDirForDirectory(destDir, makeDirs);
		if (versionsDir == null || currentVersionDirName == null)
			return null;
		ClientFile currentVersionDir = versionsDir.getChild(currentVersionDirName);
		if (!currentVersionDir.exists())
		{
			if (makeDirs == false)
				return null;
			currentVersionDir.mkdir();
		}
		return currentVersionDir;
	}

	/**
	 * First tries the exact current version without creating it. Otherwise it walks the sorted
	 * version names from the last and returns the first one whose time is strictly earlier than
	 * versionTime; it returns null if none qualifies. A version time must be set first.
	 */
	public ClientFile getClosestVersionDirForDirectory(ClientFile destDir) throws IOException
	{
		ClientFile returnVersionDir = getCurrentVersionDirForDirectory(destDir, false);
		if (returnVersionDir == null)
		{
			ClientFile infoDir = getInfoDirForDirectory(destDir);
			ClientFile versionsDir = infoDir.getChild("versions");
			long desiredVersion = versionTime.getTime();
			if (versionsDir.exists())
			{
				String [] versionDirNames = versionsDir.list(versionDirFilter);
				if (versionDirNames != null && versionDirNames.length > 0)
				{
					Arrays.sort(versionDirNames);
					for (int curVersionDirNum = versionDirNames.length - 1; curVersionDirNum >= 0; curVersionDirNum--)
					{
						String curVersionDirName = versionDirNames[curVersionDirNum];
						long curVersionTime;
						try {
							synchronized(dateFormatter)
							{
								curVersionTime = dateFormatter.parse(curVersionDirName).getTime();
							}
						} catch (ParseException e) {
							Logger exceptionLogger = Logger.getLogger(getClass());
							exceptionLogger.error("Caught exception ParseException", e);
							continue;
						}
						if (curVersionTime < desiredVersion)
						{
							return versionsDir.getChild(curVersionDirName);
						}
					}
				}
			}
		}
		return returnVersionDir;
	}
	
	/**
	 * Creates the version and modified directories as needed; requires setVersionTime to have set
	 * a current version dir name first.
	 */
	public ClientFile getModifiedDirForDirectory(ClientFile destDir) throws IOException
	{
		ClientFile currentVersionDir = getCurrentVersionDirForDirectory(destDir);
		ClientFile currentModifiedDir = currentVersionDir.getChild("modified");
		if (!currentModifiedDir.exists())
			currentModifiedDir.mkdir();
		return currentModifiedDir;
	}
	
	/**
	 * Same chain as the modified directory but ends in "deleted"; it has the same precondition on
	 * the version time.
	 */
	public ClientFile getDeletedDirForDirectory(ClientFile destDir) throws IOException
	{
		ClientFile currentVersionDir = getCurrentVersionDirForDirectory(destDir);
		ClientFile currentDeletedDir = currentVersionDir.getChild("deleted");
		if (!currentDeletedDir.exists())
			currentDeletedDir.mkdir();
		return currentDeletedDir;
	}

	public ClientFile getRoot()
	{
		return getRoot(false);
	}
	
	/**
	 * With ignoreSubDir false and a subdir selected, returns the subdir; otherwise it resolves
	 * path on the destination volume. The result's base is set to its own path, and an IOException
	 * yields null, which callers such as readInfo check.
	 */
	protected ClientFile getRoot(boolean ignoreSubDir)
	{
		try {
			ClientFile returnRoot;
			if (ignoreSubDir || selectedSubDir == null)
				returnRoot = destinationVolume.getRelativeClientFile(path);
			else
				returnRoot = selectedSubDir;
			returnRoot.setBase(returnRoot.getFilePath());
			return returnRoot;
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
			return null;
		}
	}

	public Volume getDestinationVolume()
	{
		return destinationVolume;
	}
	
	/**
	 * Incremental backups write into the per-version incremental root once setVersionTime has set
	 * it; otherwise the root, honouring the subdir, is used.
	 */
	public ClientFile getDestRoot()
	{
		if (getOptions().isIncremental() && incrementalRoot != null)
			return incrementalRoot;
		return getRoot();
	}
	
	public abstract String getCompressedFileExtension();
	public abstract String getEncryptedFileExtension();

	@Override
	public void setRoot(ClientFile newRoot) {
		// The selected subdir is re-based onto the new root by stripping the old path prefix, so
		// this must run before path is overwritten below.
		if (destinationVolume != null && selectedSubDir != null)
		{
			String subDirPath = selectedSubDir.getVolumeRelativePath();
			subDirPath = subDirPath.substring(path.length());
			try 
			{
				selectedSubDir = newRoot.getChild(subDirPath);
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		destinationVolume = newRoot.getVolume();
		String fullPath = newRoot.getAbsolutePath();
		// Path is the new root's absolute path minus the volume root's, e.g. a volume root "/Vol"
		// and a new root "/Vol/Backups" give "/Backups", which the loop trims to "Backups".
		path = fullPath.substring(destinationVolume.getRoot().getAbsolutePath().length());
		while (path.startsWith(File.separator))
			path = path.substring(1);
		volumeSetHandle = null;
	}
	
	/**
	 * Switching to a volume set roots the destination at the current volume's top level and
	 * refuses multiple volumes when synchronize or versioned is already on.
	 */
	public void setVolumeSet(VolumeSet inVolumeSet)
	{
		if (inVolumeSet.hasMultipleEntries() && (getOptions().isSynchronize() || getOptions().isVersioned()))
			throw new IllegalArgumentException("Can't have multiple volumes in a BackupDest that is versioned or synchronized");
		volumeSetHandle = new IndelibleObjectHandle(inVolumeSet);
		path = "";
		destinationVolume = inVolumeSet.getCurrentVolume();
	}
	
	/**
	 * With a stored handle, loads the set from object storage and turns an IOException into
	 * InternalError; otherwise builds a fresh one-entry list from the current volume, so changes
	 * to it are not kept.
	 */
	public VolumeSet getVolumeSet()
	{
		VolumeSet returnSet;
		if (volumeSetHandle != null)
		{
			try {
				returnSet = (VolumeSet) volumeSetHandle.getObject();
			} catch (IOException e) {
				throw new InternalError("Could not retrieve media set");
			}
		}
		else
		{
			returnSet = new VolumeListSet();
			((VolumeListSet)returnSet).addVolume(destinationVolume);
		}
		return returnSet;
	}
	
	/**
	 * Only volume-set destinations can advance: the set is advanced, saved back to media-set
	 * storage, and only then is destinationVolume switched to its new current volume.
	 */
	public void advanceToNextVolume() throws MediaSetExhaustedException
	{
		if (volumeSetHandle == null)
			throw new MediaSetExhaustedException();
		VolumeSet volumeSet;
		try {
			volumeSet = (VolumeSet) volumeSetHandle.getObject();
			volumeSet.advanceMedia();
			ObjectStorage.getMediaSetStorage().updateMediaSet(volumeSet);
			destinationVolume = volumeSet.getCurrentVolume();
		} catch (IOException e) {
			e.printStackTrace();
			throw new InternalError("Could not update media set");
		}
	}
	public String toString()
	{
		return getRoot().getAbsolutePath();
	}

	public String getName()
	{
		return getRoot().getAbsolutePath();
	}

	public void setSelectedSubDir(ClientFile selectedSubDir) 
	{
		this.selectedSubDir = selectedSubDir;
	}

	public ClientFile getSelectedSubDir() 
	{
		return selectedSubDir;
	}
	/**
	 * Mirrors setVolumeSet's rule from the other side: a multi-volume set rejects any synchronize
	 * or versioned option before the options are stored.
	 */
	public void setOptions(BackupDestOption [] newOptions)
	{
		VolumeSet checkSet = getVolumeSet();
		if (checkSet.hasMultipleEntries())
		{
			for (int checkOptionNum = 0; checkOptionNum < newOptions.length; checkOptionNum++)
			{
				if (newOptions[checkOptionNum].isSynchronize() || newOptions[checkOptionNum].isVersioned())
					throw new IllegalArgumentException("Can't have multiple volumes in a BackupDest that is versioned or synchronized");
			}
		}
		super.setOptions(newOptions);
	}
	/**
	 * True only when a key file exists, deserializes to non-null keys, and those keys are not
	 * equal to the current ones. A missing key file returns false, and read failures are logged
	 * and rethrown as IOException.
	 */
	public boolean checkForKeyChange() throws IOException 
	{
		ClientFile destInfoDir = getRoot(true).getChild(getInfoDirName());
		File keyFile = new File(destInfoDir, getKeyFileName());
		if (keyFile.exists())
		{
			FileInputStream keyFileIn = new FileInputStream(keyFile);
			try {
				ObjectInputStream objectIn = new ObjectInputStream(keyFileIn);
				EncryptionKeys existingKeys = (EncryptionKeys)objectIn.readObject();
				objectIn.close();
				if (existingKeys != null)
				{
					if (!existingKeys.equals(getEncryptionKeys()))
					{
						return true;
					}
				}
			} catch (ClassNotFoundException e1) 
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception checking old key file"), e1);
				throw new IOException("Could not read encryption keys: " + e1.getMessage());
			} catch (IOException e1)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception checking old key file"), e1);
				throw e1;
			} finally {
				keyFileIn.close();
			}
		}
		return false;
	}

	public String getPath() {
		return path;
	}
}
