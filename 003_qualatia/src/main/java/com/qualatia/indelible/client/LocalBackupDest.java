/*
 * Shared base for local backup destinations: it builds version directory names from a GMT
 * timestamp, and it writes the destination's settings as XML into an info directory under the
 * root. Subclasses supply the info, key and file-list names, and writeInfo combines them with the
 * options from getOptions(). The encryption keys are written once, and then one element is written
 * per option. The transient fields are left out of Java's default serialization, while
 * lastSyncTime, versionTime and syncSource are stored with the object.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.XMLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for backup destinations on local storage.  Holds the common directory naming
 * helpers and the code that writes the destination's info file.
 *
 */

public abstract class LocalBackupDest extends BackupDest
{
	/**
	 * These tag names and the Y/N values make up the layout of the info file that writeInfo
	 * produces.
	 */
	public static final String kMissingItemsActionElemName = "missingItemsAction";
	public static final String kCreateNewFoldersElemName = "createNewFolders";
	public static final String kNoStr = "N";
	public static final String kYesStr = "Y";
	public static final String kSyncSourceElemName = "syncSource";
	public static final String kLastSyncTimeElemName = "lastSyncTime";
	public static final String kSynchronizeElemName = "synchronize";
	public static final String kPasswordProtectedElemName = "passwordProtected";
	public static final String kVersionedElemName = "versioned";
	public static final String kVersionedRemovableElemName = "versionedRemovable";
	public static final String kIncrementalElemName = "incremental";
	public static final String kCompressedElemName = "compressed";
	public static final String kBackupDestElem = "backupDest";
	public static final String kPassphraseHintElemName = "hint";

	static final long serialVersionUID = -7955273064173197399L;
	
	/**
	 * Transient, so Java's default serialization does not store these four fields.
	 */
	protected transient DateFormat dateFormatter;
	protected transient String currentVersionDirName;
	private transient String incrementalDirName;
	protected transient ClientFile incrementalRoot; // This is the root for storing files this time (if incremental, the incremental dir)
	
	protected Date lastSyncTime;
	/**
	 * Along with the formatter, this yields the directory name for the current version.
	 */
	protected Date versionTime;	// The timestamp for the version, used with the formatter above to generate the incremental dir name
	protected File syncSource;

	/**
	 * Each call returns a new formatter. The pattern gives fourteen digits with the year first, so
	 * names made from it sort in time order as plain text, and fixing GMT keeps a name the same
	 * whatever the local time zone.
	 */
	public static SimpleDateFormat createDateFormatter()
	{
		SimpleDateFormat newDateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		newDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return newDateFormatter;
	}
	/**
	 * Level 0 gives "full-<stamp>", level 1 gives "incremental-<stamp>" and level 3 gives
	 * "level-3-<stamp>". A negative level matches no branch and returns the empty string.
	 */
	public static String makeIncrementalDirName(DateFormat dateFormatter, Date newVersionTime, int incrementalLevel)
	{
		String incrementalDirName = "";
		// Subdir name is "(full|incremental)-<date>" or "level-<level>-<date>"
		String dateString = dateFormatter.format(newVersionTime);
		if (incrementalLevel == 0)
			incrementalDirName = "full-"+dateString;
		if (incrementalLevel == 1)
			incrementalDirName = "incremental-"+dateString;
		if (incrementalLevel > 1)
		{
			incrementalDirName = "level-" + incrementalLevel+ "-" + dateString;
		}
		return incrementalDirName;
	}

	/**
	 * Every level uses the same form here, for example level 2 gives "versioned-2-<stamp>".
	 */
	public static String makeVersionedRemovableDirName(DateFormat dateFormatter, Date newVersionTime, int incrementalLevel)
	{
		String versionedRemovableDirName = "";
		// Subdir name is "versioned-<level>-<date>"
		String dateString = dateFormatter.format(newVersionTime);
		versionedRemovableDirName = "versioned-"+incrementalLevel+"-"+dateString;
		return versionedRemovableDirName;
	}

	public abstract String getInfoDirName();
	public abstract String getInfoFileName();
	public abstract String getKeyFileName();
	public abstract String getFileListFileName();
	/**
	 * Fixed names, unlike the abstract ones above; a subclass may override them.
	 */
	public String getInventoryFileName()
	{
		return "disc-inventory.xml.gz";
	}
	public String getIncrementalInventoryFileName()
	{
		return "inventory.xml.gz";
	}
	public String getSourcesFileName()
	{
		return "sources.xml";
	}
	/*
	 * Writes the destination settings (and the key file, if password protected) into the info directory under root
	 */
	public void writeInfo(ClientFile root) 
	throws IOException, KeysDontMatchException, FileNotFoundException
	{
		ClientFile destInfoDir = (ClientFile) root.getChild(getInfoDirName());
		// A clone returns here, so no directory, key file or info file is written for it.
		if (getOptions().isClone())
			return;
        // Only one directory level is made, so root must already exist; a failed mkdir becomes an
        // IOException.
        if (!destInfoDir.exists())
        {
            if (!destInfoDir.mkdir())
                throw new IOException("Could not create directory "+destInfoDir.toString());
        }
        
		ClientFile destInfoFile = (ClientFile) destInfoDir.getChild(getInfoFileName());
		if (getOptions().isPasswordProtected())
		{
			File keyFile = new File(destInfoDir, getKeyFileName());
			// A reported key change stops the write with KeysDontMatchException before the key
			// file or the info file is touched.
			if (checkForKeyChange())
				throw new KeysDontMatchException(keyFile);
			// An existing key file is never overwritten, so the keys stored on the first write
			// stay in place.
			if (!keyFile.exists())
			{
				FileOutputStream keyFileOut = new  FileOutputStream(keyFile);
				try
				{
					// The keys are stored with Java serialization. Closing objectOut also closes
					// keyFileOut, and the finally block still closes keyFileOut if writeObject
					// throws.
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
		// The Xerces DOM document has one backupDest root element, with one child element per
		// setting.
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

		if (getOptions().isVersionedRemovableDest())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kVersionedRemovableElemName, kYesStr);
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kVersionedRemovableElemName, kNoStr);

		if (getOptions().isPasswordProtected())
		{
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kPasswordProtectedElemName, kYesStr);
			// The passphrase hint is written only for a password-protected destination.
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kPassphraseHintElemName, getEncryptionHint());
		}
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kPasswordProtectedElemName, kNoStr);

		if (getOptions().isSynchronize())
		{
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kSynchronizeElemName, kYesStr);
			// The sync time is stored as milliseconds since the epoch; each sync element is left
			// out when its field is null.
			if (lastSyncTime != null)
				XMLUtils.appendSingleValElement(outputDoc, rootElem, kLastSyncTimeElemName, Long.toString(lastSyncTime.getTime()));
			if (syncSource != null)
				XMLUtils.appendSingleValElement(outputDoc, rootElem, kSyncSourceElemName, syncSource.getAbsolutePath());
		}
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kSynchronizeElemName, kNoStr);

		if (getOptions().createNewFolders())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kCreateNewFoldersElemName, kYesStr);
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, kCreateNewFoldersElemName, kNoStr);
		
		// The missing-items action is written as its integer code.
		XMLUtils.appendSingleValElement(outputDoc, rootElem, kMissingItemsActionElemName, Integer.toString(getOptions().getMissingItemAction()));		
		// The info file is written only after every element is added, so a failure earlier in this
		// method never reaches the file.
		XMLUtils.serializeToFile(outputDoc, destInfoFile);
	}
	/**
	 * Returns the name of the file containing information about the backup disc set
	 */

	public abstract String getDiscInfoFileName();
}
