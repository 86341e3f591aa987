/*
 * Abstract base for local backup destinations. It builds time-stamped directory names for full,
 * incremental and versioned copies, and it writes the destination's info file. writeInfo records
 * the options in an XML document under a backupDest root, mostly as Y/N elements. For
 * password-protected destinations it first saves the serialized encryption keys to a key file.
 * Subclasses supply the info directory, info file, key file and file list names, so writeInfo
 * depends on them being set up before it runs.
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
 *  LocalBackupDest is the client side representation of a local target for backups.  Specifies an abstract
 *  directory (will be implemented differently for disk vs disc), options shared by both disks and discs and
 *  various helper and accessor methods
 */

public abstract class LocalBackupDest extends BackupDest
{
    /**
     * Element names and Y/N values used in the info XML that writeInfo writes, so anything that
     * reads that file back must use the same names.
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
	
	/**
	 * Default serialization skips the transient formatter, directory names and incremental root,
	 * so they come back null. Only the sync and version times and the sync source survive.
	 */
	static final long serialVersionUID = -7955273064173197399L;
    protected transient DateFormat dateFormatter;
    protected transient String currentVersionDirName;
    private transient String incrementalDirName;
    protected transient ClientFile incrementalRoot;
	protected Date lastSyncTime;

	protected Date versionTime;

	protected File syncSource;

    /**
     * The format is 14 fixed-width digits, year down to second, so names sort in time order. Using
     * GMT keeps the names the same whatever the machine's local time zone is.
     */
    public static SimpleDateFormat createDateFormatter()
    {
        SimpleDateFormat newDateFormatter;
        newDateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        newDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return newDateFormatter;
    }
    
    /**
     * The level picks the prefix: level 0 gives "full-" plus the date, level 1 gives
     * "incremental-" plus the date, and level 3 gives "level-3-" plus the date. A negative level
     * matches no branch and returns the empty string.
     */
    public static String makeIncrementalDirName(DateFormat dateFormatter, Date newVersionTime, int incrementalLevel)
    {
        String incrementalDirName = "";
        String dateString = dateFormatter.format(newVersionTime);
        if (incrementalLevel == 0)
        {
            //  Full backup
            incrementalDirName = new StringBuffer().append("full-").append(dateString).toString();
        }
        if (incrementalLevel == 1)
        {
            incrementalDirName = new StringBuffer().append("incremental-").append(dateString).toString();
        }
        if (incrementalLevel > 1)
        {
            incrementalDirName = new StringBuffer().append("level-").append(incrementalLevel).append("-").append(dateString).toString();
        }
        return incrementalDirName;
    }
    
    /**
     * The level is always part of the name, even at 0, as in "versioned-0-" followed by the
     * 14-digit date.
     */
    public static String makeVersionedRemovableDirName(DateFormat dateFormatter, Date newVersionTime, int incrementalLevel)
    {
        String versionedRemovableDirName = "";
        String dateString = dateFormatter.format(newVersionTime);
        versionedRemovableDirName = new StringBuffer().append("versioned-").append(incrementalLevel).append("-").append(dateString).toString();
        return versionedRemovableDirName;
    }
    
    public abstract String getInfoDirName();

    public abstract String getInfoFileName();

    public abstract String getKeyFileName();
    
    public abstract String getFileListFileName();
    
    /**
     * Fixed names shared by every subclass unless one overrides them.
     */
    public String getInventoryFileName()
    {
        return "disc-inventory.xml.gz";
    }
    
    public  String getIncrementalInventoryFileName()
    {
        return "inventory.xml.gz";
    }
    
    public  String getSourcesFileName()
    {
        return "sources.xml";
    }

    public void writeInfo(ClientFile rootFile) throws IOException, KeysDontMatchException, FileNotFoundException
    {
        // The child is looked up before the clone check, but for clones nothing is created or
        // written.
        ClientFile destInfoDir = rootFile.getChild(getInfoDirName());
        if (getOptions().isClone())
            return;	//  Clone destinations don't store their info
        if (!destInfoDir.exists())
            destInfoDir.mkdir();
        ClientFile destInfoFile = destInfoDir.getChild(getInfoFileName());
        // KeysDontMatchException is thrown before the key file or the info file is touched. An
        // existing key file is kept as it is; the keys are written only when no key file exists
        // yet.
        if (getOptions().isPasswordProtected())
        {
            File keyFile = new File(destInfoDir, getKeyFileName());
            if (checkForKeyChange())
            {
                throw new KeysDontMatchException(keyFile);
            }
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
        // Each boolean option becomes its element with Y or N, so a reader can tell "off" apart
        // from "not recorded".
        Document outputDoc = new DocumentImpl();
        Element rootElem = outputDoc.createElement(kBackupDestElem);
        outputDoc.appendChild(rootElem);
        if (getOptions().isCompressed())
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kCompressedElemName, kYesStr);
        }
        else
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kCompressedElemName, kNoStr);
        }
        if (getOptions().isIncremental())
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kIncrementalElemName, kYesStr);
        }
        else
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kIncrementalElemName, kNoStr);
        }

        if (getOptions().isVersioned())
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kVersionedElemName, kYesStr);
        }
        else
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kVersionedElemName, kNoStr);
        }

        if (getOptions().isVersionedRemovableDest())
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kVersionedRemovableElemName, kYesStr);
        }
        else
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kVersionedRemovableElemName, kNoStr);
        }
        if (getOptions().isPasswordProtected())
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kPasswordProtectedElemName, kYesStr);
            // The passphrase hint is stored only for password-protected destinations.
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kPassphraseHintElemName, getEncryptionHint());
        }
        else
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kPasswordProtectedElemName, kNoStr);
        }
        
        if (getOptions().isSynchronize())
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kSynchronizeElemName, kYesStr);
            // The sync time is stored as epoch milliseconds and the source as an absolute path.
            // Each is left out when its value is null.
            if (lastSyncTime != null)
            	XMLUtils.appendSingleValElement(outputDoc, rootElem, kLastSyncTimeElemName, Long.toString(lastSyncTime.getTime()));
            if (syncSource != null)
            	XMLUtils.appendSingleValElement(outputDoc, rootElem, kSyncSourceElemName, syncSource.getAbsolutePath());
        }
        else
        {
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kSynchronizeElemName, kNoStr);
        }
        if (getOptions().createNewFolders())
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kCreateNewFoldersElemName, kYesStr);
        else
            XMLUtils.appendSingleValElement(outputDoc, rootElem, kCreateNewFoldersElemName, kNoStr);
        
        // The missing-items action is stored as its integer value, not as Y/N.
        XMLUtils.appendSingleValElement(outputDoc, rootElem, kMissingItemsActionElemName, Integer.toString(getOptions().getMissingItemAction()));
        
        // The document is written to the info file inside the info directory created above.
        XMLUtils.serializeToFile(outputDoc, destInfoFile);
    }

    public abstract String getDiscInfoFileName();

    /**
     * Whether the destination already holds the info file that writeInfo writes.
     */
    public abstract boolean hasInfo();

    /**
     * Points the destination at a new root folder.
     */
    public abstract void setRoot(ClientFile newRoot);

    
}
