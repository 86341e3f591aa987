/*
 * Manages a backup destination kept on a local file system. It finds the destination root on a
 * volume, saves and loads the destination's options in an XML info file inside an info directory,
 * and lays out version and incremental-level subdirectories named by a GMT timestamp. A static
 * factory picks a platform subclass by OS name and builds it by reflection, and subclasses supply
 * the info, key and file-list names and the file extensions. Callers set the root, load or save
 * options and keys with readInfo or writeInfo, then call setVersionTime, which fills the state
 * that the version, modified and deleted directory lookups depend on.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.Volume;
import com.qualatia.util.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class LocalFSBackupDest extends BackupDest implements Serializable
{
	private static final String kMissingItemsActionElemName = "missingItemsAction";
	private static final String kCreateNewFoldersElemName = "createNewFolders";
	private static final String kNoStr = "N";
	private static final String kYesStr = "Y";
	private static final String kSyncSourceElemName = "syncSource";
	private static final String kLastSyncTimeElemName = "lastSyncTime";
	private static final String kSynchronizeElemName = "synchronize";
	private static final String kPasswordProtectedElemName = "passwordProtected";
	private static final String kVersionedElemName = "versioned";
	private static final String kIncrementalElemName = "incremental";
	private static final String kCompressedElemName = "compressed";
	private static final String kBackupDestElem = "backupDest";
    static final long serialVersionUID = 3738047390180508252L;
	/**
	 * Accepts only names that begin and end with a digit and parse as a long, such as a 14-digit
	 * version stamp; "12a3" passes the digit check but fails the parse, and "-5" fails the first
	 * check.
	 */
	static FilenameFilter versionDirFilter = new FilenameFilter(){
		public boolean accept(File parent, String curFileName)
		{
			if (Character.isDigit(curFileName.charAt(0)) && Character.isDigit(curFileName.charAt(curFileName.length() - 1)))
			{
				try
				{
					Long.parseLong(curFileName);
					return true;
				}
				catch(NumberFormatException e)
				{
					return false;
				}
			}
			return false;
		}
	};
	
	/**
	 * Transient, so it is rebuilt lazily by initDateFormatter after deserialization rather than
	 * stored.
	 */
	private transient DateFormat dateFormatter;
	
	/**
	 * Set only by setVersionTime; while it is null, getCurrentVersionDirForDirectory returns null
	 * even when makeDirs is true.
	 */
	private transient String currentVersionDirName;
	private transient String incrementalDirName;
	/**
	 * Root of the current incremental level's directory under getRoot(), returned by getDestRoot
	 * for incremental destinations; it stays null until setVersionTime runs with a non-null time.
	 */
	private transient ClientFile incrementalRoot;

	/**
	 * When set, it replaces the volume-relative path as the root in getRoot and as the search base
	 * in getAvailableVersions.
	 */
	private ClientFile selectedSubDir;
	
	protected Volume destinationVolume;
	/**
	 * Path of the root relative to destinationVolume's root, with no leading separator; see
	 * setRoot.
	 */
	String path;
	protected Date lastSyncTime;
	protected File syncSource;
	protected Date versionTime;
	
	public abstract String getInfoDirName();
	public abstract String getInfoFileName();
	public abstract String getKeyFileName();
	public abstract String getFileListFileName();

	/**
	 * The subclass is chosen only by exact OS name match. For any other name className stays null,
	 * Class.forName fails, the exception is logged, and the method ends in InternalError, so it
	 * never returns null.
	 */
	public static LocalFSBackupDest getLocalFSBackupDest(ClientFile destination)
	{
		LocalFSBackupDest returnDest = null;
		String osName = System.getProperty("os.name");
		String className = null;
		// The Class is looked up once and cached in the static field, so later calls reuse it.
		Logger logger = Logger.getLogger(localFSBackupDestClass == null ? (localFSBackupDestClass = classForName("com.qualatia.indelible.client.LocalFSBackupDest" )) : localFSBackupDestClass);
		if (osName.equals("Windows 2000"))
			className = "com.qualatia.indelible.client.windows.Windows2000LocalFSBackupDest";
		if (osName.equals("Mac OS X"))
			className = "com.qualatia.indelible.client.macos.macosx.MacOSXLocalFSBackupDest";
			
		try {
			Class localFSDestClass = Class.forName(className);
			// The constructor is looked up by its single ClientFile parameter, so each platform
			// subclass must declare a public constructor with exactly that signature.
			Class [] constructorArgClasses = { clientFileClass == null ? (clientFileClass = classForName("com.qualatia.util.ClientFile" )) : clientFileClass};
			Constructor localFSBackupDestConstructor = localFSDestClass.getConstructor(constructorArgClasses);
			Object [] constructorArgs = new Object[1];
			constructorArgs[0] = destination;
			returnDest = (LocalFSBackupDest) localFSBackupDestConstructor.newInstance(constructorArgs);
		} catch (Exception e)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "LocalFSBackupDest.5"), e);
		}
		if (returnDest == null)
			throw new InternalError("Could not create LocalFSBackupDest");
		return returnDest;
	}
	
	/**
	 * The time is formatted as yyyyMMddHHmmss in GMT, which becomes the current version directory
	 * name. Level 0 maps to "full-" plus that stamp, level 1 to "incremental-" plus the stamp, and
	 * level 3 to "level-3-" plus the stamp. These are the prefixes getIncrementalInfo parses back.
	 * A null time clears versionTime and returns without touching the other derived fields.
	 */
	public void setVersionTime(Date newVersionTime, int incrementalLevel) throws IOException
	{
		versionTime = newVersionTime;
		if (versionTime == null)
			return;
		initDateFormatter();
		synchronized(dateFormatter)
		{
			currentVersionDirName = dateFormatter.format(newVersionTime);
		}
		if (getOptions().isIncremental())
		{
			String incrementalDirName = "";
			String dateString = dateFormatter.format(newVersionTime);
			if (incrementalLevel == 0)
			{
				incrementalDirName = "full-" + dateString;
			}
			if (incrementalLevel == 1)
			{
				incrementalDirName = "incremental-" + dateString;
			}
			if (incrementalLevel > 1)
			{
				incrementalDirName = "level-" + incrementalLevel + "-" + dateString;
			}
			// The incremental root is resolved here but not created; getDestRoot hands it out as
			// is.
			incrementalRoot = (ClientFile) destinationVolume.getClientFile(getRoot(), incrementalDirName);
		}
	}
	
	public Date getVersionTime()
	{
		return this.versionTime;
	}
	
	/**
	 * Must run after the root exists. For clone destinations it returns before the info directory
	 * is created, so nothing is written.
	 */
	public void writeInfo() throws IOException, KeysDontMatchException 
	{
		ClientFile root = getRoot();
		if (root == null || (!root.exists()))
			throw new IOException("root is null or does not exist");
		ClientFile destInfoDir = (ClientFile) root.getChild(getInfoDirName());
		if (getOptions().isClone())
			return;
		if (!destInfoDir.exists())
		{
			destInfoDir.mkdir();
		}
		ClientFile destInfoFile = (ClientFile) destInfoDir.getChild(getInfoFileName());
		if (getOptions().isPasswordProtected())
		{
			File keyFile = new File(destInfoDir, getKeyFileName());
			// With password protection, any key file already present must hold keys equal to the
			// current ones, or the write is refused.
			if (checkForKeyChange())
			{
				throw new KeysDontMatchException(keyFile);
			}
			// The key file is written only when absent, so an existing key file is never
			// overwritten here.
			if (!keyFile.exists())
			{
				FileOutputStream keyFileOut = new FileOutputStream(keyFile);
				try
				{
					ObjectOutputStream objectOut = new ObjectOutputStream(keyFileOut);
					objectOut.writeObject(getEncryptionKeys());
					objectOut.close();
				}
				finally
				{
					keyFileOut.close();
				}
			}
		}

		// Each option is written as a Y or N element. The sync time and source are added only when
		// synchronizing, and missingItemsAction is stored as its integer code; readInfo reads back
		// these same element names.
		Document outputDoc = new DocumentImpl();
		Element rootElem = outputDoc.createElement(kBackupDestElem);
		outputDoc.appendChild(rootElem);
		if (getOptions().isCompressed())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kCompressedElemName, kYesStr);
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kCompressedElemName, kNoStr);
		if (getOptions().isIncremental())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kIncrementalElemName, kYesStr);
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kIncrementalElemName, kNoStr);
		if (getOptions().isVersioned())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kVersionedElemName, kYesStr);
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kVersionedElemName, kNoStr);
		if (getOptions().isPasswordProtected())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kPasswordProtectedElemName, kYesStr);
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kPasswordProtectedElemName, kNoStr);
		if (getOptions().isSynchronize())
		{
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kSynchronizeElemName, kYesStr);
			if (lastSyncTime != null)
			{
				// The time is stored as epoch milliseconds so that Long.parseLong can restore it
				// in readInfo and readLastSyncDate.
				XMLUtils.appendSingleValElement(outputDoc, rootElem, kLastSyncTimeElemName, Long.toString(lastSyncTime.getTime()));
			}
			if (syncSource != null)
			{
				XMLUtils.appendSingleValElement(outputDoc, rootElem, kSyncSourceElemName, syncSource.getAbsolutePath());
			}
		}
		else
		{
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kSynchronizeElemName, kNoStr);
		}
		if (getOptions().createNewFolders())
		{
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kCreateNewFoldersElemName, kYesStr);
		}
		else
		{
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kCreateNewFoldersElemName, kNoStr);
		}
		XMLUtils.appendSingleValElement(outputDoc, rootElem, kMissingItemsActionElemName, Integer.toString(getOptions().getMissingItemAction()));
		XMLUtils.serializeToFile(outputDoc, destInfoFile);
	}
	
	/**
	 * True only when both the info directory and the info file exist under the current root.
	 */
	public boolean hasInfo()
	{
		File destInfoDir = new File(getRoot(), getInfoDirName());
		File destInfoFile = new File(destInfoDir, getInfoFileName());
		if (destInfoDir.exists() && destInfoFile.exists())
			return true;
		return false;
	}
	
	/**
	 * Loads only the synchronize flag, last sync time and sync source, and leaves other options
	 * unchanged. Any missing root, missing info, XML parse error or I/O error ends it silently, so
	 * callers get no error signal.
	 */
	public void readLastSyncDate()
	{
		ClientFile root = getRoot();
		if (root == null || (!root.exists()))
			return;
		File destInfoDir = new File(root, getInfoDirName());
		File destInfoFile = new File(destInfoDir, getInfoFileName());
		if (!hasInfo())
		{
			return;
		}
		FileInputStream infoFileIn;
		Document infoFileDoc;
		try {
			infoFileIn = new FileInputStream(destInfoFile);
			try
			{
				infoFileDoc = XMLUtils.getDocument(infoFileIn);
			} catch (SAXException e)
			{
				return;
			}
			finally
			{
				infoFileIn.close();
			}
			Element rootElem = infoFileDoc.getDocumentElement();
			String synchronizeVal = XMLUtils.getNodeValue(rootElem, kSynchronizeElemName);
			if (synchronizeVal != null && isYes(synchronizeVal))
			{
				addOption(BackupDest.kSynchronizeDest);
				String lastSyncVal = XMLUtils.getNodeValue(rootElem, kLastSyncTimeElemName);
				String syncPartnerVal = XMLUtils.getNodeValue(rootElem, kSyncSourceElemName);
				long lastSyncMS = 0;
				if (lastSyncVal != null)
				{
					try
					{
						lastSyncMS = Long.parseLong(lastSyncVal);
					} catch (NumberFormatException e)
					{
					}
				}
				// A missing or unparsable time becomes epoch zero rather than leaving the old
				// value.
				lastSyncTime = new Date(lastSyncMS);
				if (syncPartnerVal != null)
					syncSource = new File(syncPartnerVal);
				else
					syncSource = null;
			}
		} catch (IOException e)
		{
		}
	}
	/**
	 * Options are reset first, so the result reflects only the info file. A root without info is
	 * treated as a clone destination.
	 */
	public void readInfo() throws IOException
	{
		ClientFile root = getRoot();
		if (root == null || (!root.exists()))
			throw new IOException("root is null or does not exist");
		resetOptions();

		File destInfoDir = new File(root, getInfoDirName());
		File destInfoFile = new File(destInfoDir, getInfoFileName());
		if (!hasInfo())
		{
			setOptions(new BackupDestOption[]{kCloneDest});
			return;
		}
		
		FileInputStream infoFileIn = new FileInputStream(destInfoFile);
		Document infoFileDoc;
		try
		{
			infoFileDoc = XMLUtils.getDocument(infoFileIn);
		}
		catch (SAXException e)
		{
			// The XML parse error is rethrown as an IOException, so callers handle a single
			// exception type.
			throw new IOException("SAXException reading XML data");
		}
		finally
		{
			infoFileIn.close();
		}
		Element rootElem = infoFileDoc.getDocumentElement();
		String compressedVal = XMLUtils.getNodeValue(rootElem, kCompressedElemName);
		String incrementalVal = XMLUtils.getNodeValue(rootElem, kIncrementalElemName);
		String versionedVal = XMLUtils.getNodeValue(rootElem, kVersionedElemName);
		String passwordProtectedVal = XMLUtils.getNodeValue(rootElem, kPasswordProtectedElemName);
		String synchronizeVal = XMLUtils.getNodeValue(rootElem, kSynchronizeElemName);
		String createNewFoldersVal = XMLUtils.getNodeValue(rootElem, kCreateNewFoldersElemName);
		String missingItemsActionVal = XMLUtils.getNodeValue(rootElem, kMissingItemsActionElemName);
		
		boolean compressed = false;
		boolean passwordProtected = false;
		
		if (compressedVal != null && isYes(compressedVal))
			addOption(kCompressedDest);
		if (passwordProtectedVal != null && isYes(passwordProtectedVal))
			addOption(kPasswordProtectedDest);
		// Only values that begin with Y or y count as set; N or any other text leaves the option
		// off.
		if (incrementalVal != null && isYes(incrementalVal))
			addOption(kIncrementalDest);
		if (versionedVal != null && isYes(versionedVal))
			addOption(kVersionedDest);
		if (synchronizeVal != null && isYes(synchronizeVal))
		{
			addOption(kSynchronizeDest);
			String lastSyncVal = XMLUtils.getNodeValue(rootElem, kLastSyncTimeElemName);
			String syncPartnerVal = XMLUtils.getNodeValue(rootElem, kSyncSourceElemName);
			long lastSyncMS = 0;
			if (lastSyncVal != null)
			{
				try
				{
					lastSyncMS = Long.parseLong(lastSyncVal);
				} catch (NumberFormatException e)
				{
				}
			}
			lastSyncTime = new Date(lastSyncMS);
			if (syncPartnerVal != null)
				syncSource = new File(syncPartnerVal);
			else
				syncSource = null;
		}
		if (createNewFoldersVal != null && isYes(createNewFoldersVal))
		{
			addOption(kCreateNewFolders);
		}
		// Missing-item action codes: 256 = leave, 512 = delete, 1024 = move to trash
		int newMissingItemsActionInt;
		// The default depends on the flags read above: incremental or versioned destinations keep
		// missing items, others delete them.
		if (getOptions().isIncremental() || getOptions().isVersioned())
		{
			newMissingItemsActionInt = 256;
		}
		else
		{
			newMissingItemsActionInt = 512;
		}
		// A stored code overrides the default. An unparsable value keeps the default, and a number
		// outside the three codes becomes 256; for example "7" gives 256, and "abc" on a plain
		// destination stays 512.
		if (missingItemsActionVal != null)
		{
			try
			{
				newMissingItemsActionInt = Integer.parseInt(missingItemsActionVal);
			}
			catch (NumberFormatException e)
			{
			}
			if (newMissingItemsActionInt != 512 &&
					newMissingItemsActionInt != 256 &&
					newMissingItemsActionInt != 1024)
				newMissingItemsActionInt = 256;
		}
		switch (newMissingItemsActionInt)
		{
		case 256:
			addOption(BackupDest.kLeaveMissingItems);
			break;
		case 512:
			addOption(BackupDest.kDeleteMissingItems);
			break;
		case 1024:
			addOption(BackupDest.kMoveMissingItemsToTrash);
			break;
		}
		// Password-protected destinations need the key file to exist, or the FileInputStream
		// throws. Its deserialized keys replace the current ones.
		if (getOptions().isPasswordProtected())
		{
			File keyFile = new File(destInfoDir, getKeyFileName());
			FileInputStream keyFileIn = new FileInputStream(keyFile);
			try
			{
				ObjectInputStream objectIn = new ObjectInputStream(keyFileIn);
				try
				{
					setEncryptionKeys ((EncryptionKeys) objectIn.readObject());
				} catch (OptionalDataException e1)
				{
					e1.printStackTrace();
					throw e1;
				} catch (ClassNotFoundException e1)
				{
					e1.printStackTrace();
					throw new IOException("Could not read encryption keys: " + e1.getMessage());
				} catch (IOException e1)
				{
					e1.printStackTrace();
					throw e1;
				}
				objectIn.close();
			}
			finally
			{
				keyFileIn.close();
			}
		}
	}
	
	/**
	 * Compares in upper case, so "yes", "y" and "Y" are all true; the caller must rule out null
	 * first.
	 */
	private boolean isYes(String checkStr)
	{
		return checkStr.toUpperCase().startsWith(kYesStr);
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
		return getInfoDirForDirectory(getRoot());
	}
	
	/**
	 * Creates the info directory when it is missing and throws if that name is taken by a plain
	 * file, so every getter built on it may create a directory.
	 */
	public ClientFile getInfoDirForDirectory(ClientFile destDir) throws IOException
	{
		ClientFile infoDir = (ClientFile) destDir.getChild(getInfoDirName());
		if (!infoDir.exists())
			infoDir.mkdir();
		else
		{
			if (!infoDir.isDirectory())
				throw new IOException(infoDir + " is not a directory");
		}
		return infoDir;
	}
	
	/**
	 * A single formatter in GMT makes directory names independent of the local time zone. Callers
	 * lock on it while formatting or parsing in some paths.
	 */
	private void initDateFormatter()
	{
		if (dateFormatter == null)
		{
			synchronized(this)
			{
				if (dateFormatter == null)
				{
					dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
					dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				}
			}
		}
	}
	
	/**
	 * Versioned destinations list the numeric version directories, parse each as a timestamp, drop
	 * names that fail to parse, and return the rest sorted oldest first. Non-versioned ones return
	 * a single date, the root's last-modified time.
	 */
	public Date[] getAvailableVersions()
	{
		ClientFile root = getRoot();
		Logger logger = Logger.getLogger(getClass());
		Date returnDates[];
		if (getOptions().isVersioned())
		{
			initDateFormatter();
			String [] versionDirNames;
			try {
				ClientFile versionsDir;
				if (selectedSubDir == null)
				{
					logger.debug("Looking for versions dir in " + root.getAbsolutePath());
					// makeDirs is false, so a missing versions directory yields null and an empty
					// result, not a new directory.
					versionsDir = getVersionsDirForDirectory(root, false);
				}
				else
				{
					logger.debug("Looking for versions dir in " + selectedSubDir.getAbsolutePath());
					versionsDir = getVersionsDirForDirectory(selectedSubDir, false);
				}
				if (versionsDir != null)
				{
					logger.debug("Versions dir = " + versionsDir.getAbsolutePath());
					versionDirNames = versionsDir.list(versionDirFilter);
				}
				else
				{
					logger.error("Could not find versions dir for destination " + this.toString());
					versionDirNames = new String [] {};
				}
				logger.info("Found " + versionDirNames.length + " previous versions");

			} catch (IOException e) {
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "LocalFSBackupDest.64"), e);
				versionDirNames = new String [] {};
			}
			returnDates = new Date[versionDirNames.length];
			int numDates = 0;
			for (int curVersionDirNum = 0; curVersionDirNum < returnDates.length; curVersionDirNum++)
			{
				try {
					returnDates[numDates] = dateFormatter.parse(versionDirNames[curVersionDirNum]);
					numDates++;
				} catch (ParseException e) {
					logger.error(new ErrorLogMessage("Caught exception ParseException"), e);
					continue;
				}
			}
			// Failed parses leave trailing nulls, so the filled prefix is copied out before
			// sorting.
			if (numDates < returnDates.length)
			{
				Date [] parsedDates = new Date[numDates];
				System.arraycopy(returnDates, 0, parsedDates, 0, numDates);
				returnDates = parsedDates;
			}
			Arrays.sort(returnDates);
			return returnDates;
		}
		else
		{
			logger.debug("Not versioned - returning root date");
			returnDates = new Date[]{new Date(root.lastModified())};
		}
		return returnDates;
	}
	
	/**
	 * Returns null when the destination is not incremental, when no matching directories exist, or
	 * when none parse. Otherwise it returns the parsed entries, sorted by IncrementalBackupInfo's
	 * own ordering.
	 */
	public IncrementalBackupInfo[] getIncrementalInfo()
	{
		if (!getOptions().isIncremental())
			return null;
		
		String [] incrementalDirs = getRoot().list(new FilenameFilter()
		{
			public boolean accept(File parent, String name)
			{
				if (name.startsWith("full-"))
					return true;
				if (name.startsWith("incremental-"))
					return true;
				if (name.startsWith("level-"))
					return true;
				return false;
			}
		});
		if (incrementalDirs == null || incrementalDirs.length == 0)
		{
			return null;
		}
		initDateFormatter();
		ArrayList <IncrementalBackupInfo> returnInfoList = new ArrayList<IncrementalBackupInfo>();
		
		for (int curIncrementalDirNum = 0; curIncrementalDirNum < incrementalDirs.length; curIncrementalDirNum ++)
		{
			String name = incrementalDirs[curIncrementalDirNum];
			String datePart = null;
			int level = 0;
			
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

			// For "level-12-" plus a stamp, the dash search from index 6 finds index 8, the level
			// is "12" and the stamp starts at 9. "level--x" finds the dash at 6, which is below 7,
			// so it is skipped.
			if (name.startsWith("level-"))
			{
				int levelNumEndPos = name.indexOf('-', 6);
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
			
			if (datePart != null)
			{
				Date incrementalTime;
				synchronized(dateFormatter)
				{
					try {
						incrementalTime = dateFormatter.parse(datePart);
					} catch (ParseException e) {
						Logger exceptionLogger = Logger.getLogger(getClass());
						exceptionLogger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "LocalFSBackupDest.63"), e);
						continue;
					}
				}
				// Entries carry no directory, only the level and time taken from the name.
				IncrementalBackupInfo curInfo = new IncrementalBackupInfo((ClientFile) null, level, incrementalTime);
				returnInfoList.add(curInfo);
			}
		}
		if (returnInfoList.size() == 0)
			return null;
		
		IncrementalBackupInfo [] returnInfo = new IncrementalBackupInfo[returnInfoList.size()];
		returnInfo = (IncrementalBackupInfo[]) returnInfoList.toArray(returnInfo);
		Arrays.sort(returnInfo);
		return returnInfo;
	}

	/**
	 * Returns the "versions" child of the info directory. When it is missing it is created if
	 * makeDirs is true, and null is returned otherwise.
	 */
	public ClientFile getVersionsDirForDirectory(ClientFile destDir, boolean makeDirs) throws IOException 
	{
		ClientFile infoDir = getInfoDirForDirectory(destDir);
		ClientFile versionsDir = (ClientFile) infoDir.getChild("versions");
		if (!versionsDir.exists())
		{
			if (makeDirs)
			{
				versionsDir.mkdir();
			}
			else
				versionsDir = null;
		}
		return versionsDir;
	}
	public ClientFile getCurrentVersionDirForDirectory(ClientFile destDir) throws IOException
	{
		return getCurrentVersionDirForDirectory(destDir, true);
	}
	/**
	 * Requires setVersionTime to have set the current version name; otherwise it returns null
	 * regardless of makeDirs.
	 */
	public ClientFile getCurrentVersionDirForDirectory(ClientFile destDir, boolean makeDirs) throws IOException
	{
		ClientFile versionsDir = getVersionsDirForDirectory(destDir, makeDirs);
		if (versionsDir == null || currentVersionDirName == null)
			return null;
		ClientFile currentVersionDir = (ClientFile) versionsDir.getChild(currentVersionDirName);
		if (!currentVersionDir.exists())
		{
			if (makeDirs)
			{
				currentVersionDir.mkdir();
			}
			else
				currentVersionDir = null;
		}
		return currentVersionDir;
	}
	
	/**
	 * Prefers the exact current version directory. If that is missing, it walks the version names
	 * from newest to oldest and returns the first one strictly earlier than versionTime, or null
	 * if none is earlier. versionTime must be non-null and the formatter initialized, which
	 * setVersionTime does.
	 */
	public ClientFile getClosestVersionDirForDirectory(ClientFile destDir) throws IOException
	{
		ClientFile returnVersionDir = getCurrentVersionDirForDirectory(destDir, false);
		if (returnVersionDir == null)
		{
			ClientFile infoDir = getInfoDirForDirectory(destDir);
			ClientFile versionsDir = (ClientFile) infoDir.getChild("versions");
			long desiredVersion = versionTime.getTime();
			if (versionsDir.exists())
			{
				String [] versionDirNames = versionsDir.list(versionDirFilter);
				if (versionDirNames != null && versionDirNames.length > 0)
				{
					// Fixed-width 14-digit stamps sort in string order the same way they sort in
					// time, so the last entry is the newest.
					Arrays.sort(versionDirNames);
					for (int curVersionDirNum = versionDirNames.length - 1; curVersionDirNum >= 0; curVersionDirNum --)
					{
						String curVersionDirName = versionDirNames[curVersionDirNum];
						long curVersionTime;
						try
						{
							Date versionDate = dateFormatter.parse(curVersionDirName);
							curVersionTime = versionDate.getTime();
						}
						catch (ParseException e)
						{
							Logger exceptionLogger = Logger.getLogger(getClass());
							exceptionLogger.error("Caught exception ParseException", e);
							continue;
						}
						if (curVersionTime < desiredVersion)
						{
							returnVersionDir = (ClientFile) versionsDir.getChild(curVersionDirName);
							break;
						}
					}
				}
			}
		}
		return returnVersionDir;
	}
	/**
	 * Creates the version and "modified" directories as needed; this needs a prior setVersionTime,
	 * because otherwise the current version directory is null.
	 */
	public ClientFile getModifiedDirForDirectory(ClientFile destDir) throws IOException
	{
		ClientFile currentVersionDir = getCurrentVersionDirForDirectory(destDir);
		ClientFile currentModifiedDir = (ClientFile) currentVersionDir.getChild("modified");
		if (!currentModifiedDir.exists())
		{
			currentModifiedDir.mkdir();
		}
		return currentModifiedDir;
	}
	/**
	 * Same as the modified lookup but for the "deleted" subdirectory, with the same need for a
	 * prior setVersionTime.
	 */
	public ClientFile getDeletedDirForDirectory(ClientFile destDir) throws IOException
	{
		ClientFile currentVersionDir = getCurrentVersionDirForDirectory(destDir);
		ClientFile currentDeletedDir = (ClientFile) currentVersionDir.getChild("deleted");
		if (!currentDeletedDir.exists())
		{
			currentDeletedDir.mkdir();
		}
		return currentDeletedDir;
	}
	
	/**
	 * On an IOException the error is logged and null is returned, so callers that dereference the
	 * result need a resolvable root.
	 */
	public ClientFile getRoot()
	{
		try {
			ClientFile returnRoot;
			if (selectedSubDir != null)
				returnRoot = selectedSubDir;
			else
				returnRoot = (ClientFile) destinationVolume.getRelativeClientFile(path);
			// Set the base to ourself for relative calls and links
			returnRoot.setBase(returnRoot.getAbsolutePath());
			return returnRoot;
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
		}
		return null;
	}
	
	public Volume getDestinationVolume()
	{
		return this.destinationVolume;
	}
	
    /**
     * For incremental destinations this is the level directory chosen by setVersionTime, and null
     * before that call; otherwise it is the plain root.
     */
    public ClientFile getDestRoot() {
        if (getOptions().isIncremental()) {
            return incrementalRoot;
        } else {
            return getRoot();
        }
    }
	
	/**
	 * Stores the root as a volume plus a relative path; for a volume root of /vol and a new root
	 * of /vol/backups, path becomes "backups" once the leading separator is stripped.
	 */
	public void setRoot(ClientFile newRoot)
	{
		destinationVolume = newRoot.getVolume();
		String fullPath = newRoot.getAbsolutePath();
		path = fullPath.substring(destinationVolume.getRoot().getAbsolutePath().length());
		while (path.startsWith(File.separator))
			path = path.substring(1);
	}
	
    public String toString() {
        return getRoot().getAbsolutePath();
    }

	public abstract String getCompressedFileExtension();

	public abstract String getEncryptedFileExtension();
	
	public void setSelectedSubDir(ClientFile selectedSubDir)
	{
		this.selectedSubDir = selectedSubDir;
	}
	
	/**
	 * Returns true only when a key file exists and its deserialized keys differ from the current
	 * ones. A missing key file counts as no change, and unreadable contents are thrown as
	 * IOException.
	 */
	public boolean checkForKeyChange() throws IOException
	{
		ClientFile destInfoDir = (ClientFile) getRoot().getChild(getInfoDirName());
		File keyFile = new File(destInfoDir, getKeyFileName());
		if (keyFile.exists())
		{
			FileInputStream keyFileIn = new FileInputStream(keyFile);
			try
			{
				ObjectInputStream objectIn = new ObjectInputStream(keyFileIn);
				try
				{
					EncryptionKeys existingKeys = (EncryptionKeys) objectIn.readObject();
					if (!existingKeys.equals(getEncryptionKeys()))
						return true;
				} catch (OptionalDataException e1)
				{
					e1.printStackTrace();
					throw e1;
				} catch (ClassNotFoundException e1)
				{
					e1.printStackTrace();
					throw new IOException("Could not read encryption keys: " + e1.getMessage());
				} catch (IOException e1)
				{
					e1.printStackTrace();
					throw e1;
				}
				objectIn.close();
			}
			finally
			{
				keyFileIn.close();
			}
		}
		return false;
	}
	
	static Class localFSBackupDestClass;
	static Class clientFileClass;
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lazy Class caches
	 * can be filled inside expressions.
	 */
	static Class classForName(String className)
	{
		Class returnClass;
		try {
			returnClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return returnClass;
	}
	
}
