/*
 * Represents a backup destination on a local or network Windows filesystem. It records the
 * destination root, picks a backup format from the backup type, and stores its settings in a
 * hidden info directory under the root: an XML info file, plus a serialized key file when password
 * protected. For a remote volume, file access runs as the backup set user: SetSecurityTokens and
 * runAsUser begin that impersonation and RevertToSelf ends it, and the info and key read/write
 * blocks hold WindowsSecurityManager.Sync. readInfo rebuilds the options from the Y/N elements
 * that writeInfo emits, and treats a root with no info as a clone destination.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.executor.BackupLoggerPhases;
import com.qualatia.indelible.client.executor.RestoreLoggerPhases;
import com.qualatia.indelible.client.logging.LoggerGroup;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.indelible.server.LocalFSBackupFormat;
import com.qualatia.indelible.server.LocalFSVolumeUtils;
import com.qualatia.indelible.server.RestoreServer;
import com.qualatia.indelible.server.windows.WindowsIncrementalLocalFSBackupFormat;
import com.qualatia.indelible.server.windows.WindowsLocalFSBackupFormat;
import com.qualatia.indelible.server.windows.WindowsLocalFSBackupServer;
import com.qualatia.indelible.server.windows.WindowsVersionedLocalFSBackupFormat;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.XMLUtils;
import com.qualatia.util.jdk14keycompat.PublicKeyWorkaroundInputStream;
import com.qualatia.util.windows.WindowsClientFile;
import com.qualatia.util.windows.WindowsSecurityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Serializable, so the root, options, sync state and keys held through the superclass travel with
 * the object as far as those superclass fields allow.
 */
public class WindowsLocalFSBackupDest extends LocalFSBackupDest implements
		Serializable {
	
	static final long serialVersionUID = 5439444452336319130L;
	/**
	 * The info directory lives directly under the destination root, and writeInfo marks it hidden
	 * when it creates it.
	 */
	static final String infoDirName = ".indelible-info";	// Name of the directory which holds the dest info information
	static final String infoFileName = "indelible-backup-dest-info.xml";			// The name of the dest info XML file
	/**
	 * Resolved inside the info directory, next to the XML info file.
	 */
	static final String keyFileName = "indelible-keys";	// The name of the file that holds the (encrypted) encryption keys
	
	/**
	 * When the root's volume is remote, setRoot runs while impersonating the backup set user and
	 * the identity is reverted afterwards; a local root is set as the current process. srcPathList
	 * starts empty before the root is set.
	 */
	public WindowsLocalFSBackupDest(ClientFile inRoot)
	{
		srcPathList = new ArrayList<File>();
		/* Problem!  There's an order of events issue here because of the way we get the security
		 * manager.  Either we  need to call SystemInfo.getSystemInfo().getRealSecurityManager()
		 * and then if necessary replace it, or we need to blindly try to impersonate the 
		 * backup set user and not worry about whether we're on a volume hosted by a Windows
		 * machine or not.
		 */
		if (inRoot.getVolume().isRemote())
		{
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
			SystemInfo.getSystemInfo().getSecurityManager().runAsUser(getBackupSetUser());
			setRoot(inRoot);
			SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		}
		else
			setRoot(inRoot);
	}
	
    public String getInfoDirName()
    {
    	return infoDirName;
    }
    
    public String getInfoFileName()
    {
    	return infoFileName;
    }
    
    /**
     * Returns destDir's info-directory child, creating it only when create is true and it is
     * missing, so with create false the returned directory may not exist. Impersonation starts
     * only if the volume is remote and no impersonation is already active, so a call made inside
     * an outer impersonated section never reverts that outer identity. If getChild yields null,
     * null is returned without checks.
     */
    public ClientFile getInfoDirForDirectory(ClientFile destDir, boolean create) throws IOException
    {
    	// For remote files, impersonate the backup set user unless we are already impersonating
    	boolean isRemote = !SystemInfo.getSystemInfo().getSecurityManager().isImpersanatingUser() && destDir.getVolume().isRemote();
    	if (isRemote)
	    {
    		SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	    	SystemInfo.getSystemInfo().getSecurityManager().runAsUser(getBackupSetUser());
	    }
    	
        ClientFile infoDir = destDir.getChild(getInfoDirName());
        if (infoDir != null)
        {
        	if (!infoDir.exists())
        	{
        		if (create)
        			infoDir.mkdir();
        	}
        	else
        	{
        		if (!infoDir.isDirectory())
        		{
        			// Reverts before throwing so the thread does not keep the backup set user's
        			// identity after the failure.
        			if (isRemote)
        				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
        			throw new IOException(infoDir + " is not a directory");
        		}
        	}
        }
    	if (isRemote)
    		SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
        return infoDir;
    }
    
    /**
     * With createNewFolders on and a non-null source, the result is the child of the root named
     * after the source root, resolved as the backup set user; for example root D:\Backups and
     * source root C:\Data give D:\Backups\Data. Otherwise, including a null source, the root
     * itself is returned.
     */
    public ClientFile getDestRootForSource(BackupSrc source) throws IOException
    {
        ClientFile root = null;
        root = getRoot();
        if (source != null && getOptions().createNewFolders())
        {
            String name = source.getBackupSrcRootPath().getName();
            root = root.getChild(getBackupSetUser(), name);
        }
        return root;
    }
    
	@Override
	protected void createVolumeFormat(Logger logger) {
		// Versioned and incremental types get their own formats; any other type falls through to
		// the plain format. Each call builds a fresh volume-utils instance for the format.
		switch(getOptions().getBackupType())
		{
		case kVersionedDest:
			volumeFormat = new WindowsVersionedLocalFSBackupFormat(this, getVolumeUtils());
			break;
		case kIncrementalDest:
			volumeFormat = new WindowsIncrementalLocalFSBackupFormat(this, getVolumeUtils());
			break;
		default:
			volumeFormat = new WindowsLocalFSBackupFormat(this, getVolumeUtils());
			break;
			
		}
	}

	public String getCompressedFileExtension()
    {
    	// Password-protected destinations stack both suffixes, so a compressed, encrypted file
    	// ends in .zip.enc.
    	if (getOptions().isPasswordProtected())
    		return ".zip.enc";
    	else
    		return ".zip";
    }
    
    public String getEncryptedFileExtension()
    {
    	return ".enc";
    }
    
    public String getKeyFileName()
    {
    	return keyFileName;
    }
    
    public String getFileListFileName()
    {
    	return "files";
    }

	@Override
	public String getDiscInfoFileName() {
		return null;	// There's no disc and consequently no disc info file
	}

	@Override
	protected LocalFSVolumeUtils getVolumeUtils() {
		// A new instance is returned on every call rather than one cached instance.
		return new WindowsLocalFSVolumeUtils();
	}
	
	@Override
	public boolean needsRemoteBackupServer()
	{
		// Only a destination on a remote volume asks for a remote backup server.
		return destinationVolume.isRemote();
	}
	
	@Override
	public RestoreServer getRestoreServer(String backupDestFolder, InventoryID tempInventoryID, boolean deleteInventoryOnClose, LoggerGroup<RestoreLoggerPhases> logger, boolean readOnly)
			throws IOException, KeysDontMatchException 
	{
		// The format is opened with the caller's readOnly flag before the server wraps it, and the
		// same flag goes to the server.
		LocalFSBackupFormat volumeFormat = getVolumeFormat();
		volumeFormat.open(readOnly);	// Must be open before the server is created
		WindowsLocalFSBackupServer backupServer = new WindowsLocalFSBackupServer(this, volumeFormat, readOnly);
		return backupServer;
	}

	@Override
	public boolean hasInfo() throws IOException 
	{
		// hasInfo is true only when both the info directory and the XML info file exist; the key
		// file is not checked. Remote paths are joined with backslashes and tested as the backup
		// set user, while local paths use plain java.io.File checks.
		boolean isRemote = destinationVolume.isRemote();
		boolean isInfo = false;
		if (isRemote)
		{
			ClientFile destInfoDir = SystemInfo.getSystemInfo().getClientFileForPath(getRoot().getPath() + "\\" + getInfoDirName());
			ClientFile destInfoFile = SystemInfo.getSystemInfo().getClientFileForPath(destInfoDir.getPath() + "\\" + getInfoFileName());
			if (destInfoDir.exists(getBackupSetUser()) && destInfoFile.exists(getBackupSetUser()))
				isInfo = true;
		}
		else
		{
			File destInfoDir = new File(getRoot(), getInfoDirName());				
			File destInfoFile = new File(destInfoDir, getInfoFileName());
			if (destInfoDir.exists() && destInfoFile.exists())
				isInfo = true;
		}
		return isInfo;
	}

	@Override
	public void writeInfo() throws IOException, KeysDontMatchException 
	{
		
		// Writes the key file first and then the XML info file, so a key mismatch aborts before
		// any settings are rewritten.
		ClientFile root = getRoot();
		if (root != null && !root.exists(getBackupSetUser()))	// This check is done because with a remote volume, if the user doesn't have traverse rights for any item on the path, java will throw an IOException that's not very informative
			throw new IOException("root is null or does not exist");
		// A clone gets no info directory, key file or XML; readInfo then finds no info and sets
		// the options to kCloneDest, so the two stay consistent.
		if (getOptions().isClone())	// If this is a clone, we're done setting up info we needed
			return;
				
		WindowsClientFile destInfoDir = (WindowsClientFile) root.getChild(getBackupSetUser(), getInfoDirName());
		if (!destInfoDir.exists(getBackupSetUser()))
		{
			if (!destInfoDir.mkdir(getBackupSetUser()))
				throw new IOException("Could not create directory "+destInfoDir.toString());
			// Hiding is applied only when the directory is first created, not to an existing one.
			destInfoDir.setHidden(getBackupSetUser());
		}
		ClientFile destInfoFile = destInfoDir.getChild(getBackupSetUser(), getInfoFileName());
		
		/*
		 * Write out the encryption keys if applicable
		 */
		if (getOptions().isPasswordProtected())
		{
			if (destInfoDir.getVolume().isRemote())
			{
				// Holding WindowsSecurityManager.Sync serializes this impersonated section with
				// every other block that locks the same object.
				synchronized(WindowsSecurityManager.Sync)
				{
					// Reverting first makes tokens and impersonation start from the process
					// identity even if an earlier section left one active. The finally below
					// reverts even when the check or the write throws.
					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
					SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
					try
					{
					SystemInfo.getSystemInfo().getSecurityManager().runAsUser(getBackupSetUser());
					File keyFile = new File(destInfoDir, getKeyFileName());
					// If checkForKeyChange reports a change, KeysDontMatchException is thrown
					// before the existing key file is opened for writing, so the stored keys are
					// left intact.
					if (checkForKeyChange())
					{
						SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
						throw new KeysDontMatchException(keyFile);
					}
					// Opening the stream truncates any existing key file, which is then replaced
					// by the serialized EncryptionKeys; the outer finally closes the file even if
					// creating the ObjectOutputStream fails.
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
					finally
					{
						SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
					}
				}
			}
			else
			{
				File keyFile = new File(destInfoDir, getKeyFileName());
				// Same key-change check as the remote branch, made before the key file is
				// truncated.
				if (checkForKeyChange())
					throw new KeysDontMatchException(keyFile);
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
	
		/*
		 * Write out the backup dest information
		 */
		
		Document outputDoc = new DocumentImpl();
		// Every flag is written as a backupDest child holding Y or N, which readInfo reads back by
		// element name; hint appears only when password protected.
		Element rootElem = outputDoc.createElement("backupDest");
		outputDoc.appendChild(rootElem);
		if (getOptions().isCompressed())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "compressed", "Y");
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "compressed", "N");
		if (getOptions().isIncremental())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "incremental", "Y");
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "incremental", "N");
		if (getOptions().isVersioned())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "versioned", "Y");
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "versioned", "N");
		if (getOptions().isVersionedRemovableDest())
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "versionedRemovable", "Y");
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "versionedRemovable", "N");
		if (getOptions().isPasswordProtected())
		{
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "passwordProtected", "Y");
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "hint", getEncryptionHint());
		}
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "passwordProtected", "N");
		if (getOptions().isSynchronize())
		{
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "synchronize", "Y");
			// lastSyncTime is stored as epoch milliseconds and syncSource as an absolute path,
			// each only when set and only for synchronizing destinations.
			if (lastSyncTime != null)
				XMLUtils.appendSingleValElement(outputDoc, rootElem, "lastSyncTime", Long.toString(lastSyncTime.getTime()));
			if (syncSource != null)
				XMLUtils.appendSingleValElement(outputDoc, rootElem, "syncSource", syncSource.getAbsolutePath());
		}
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "synchronize", "N");
		
		if (getOptions().createNewFolders())
		{
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "createNewFolders", "Y");
		}
		else
			XMLUtils.appendSingleValElement(outputDoc, rootElem, "createNewFolders", "N");
		// Stored as the decimal integer code; readInfo validates it against the three known codes.
		XMLUtils.appendSingleValElement(outputDoc, rootElem, "missingItemsAction", Integer.toString(getOptions().getMissingItemAction()));

		// Remote info files are serialized as the backup set user under the shared lock, and the
		// finally always reverts.
		if (destInfoDir.getVolume().isRemote())
		{
			synchronized(WindowsSecurityManager.Sync)
			{
				// Write the info file as the backup set user
				SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();	// Make sure we have security privilege
				try
				{
					SystemInfo.getSystemInfo().getSecurityManager().runAsUser(getBackupSetUser());

					XMLUtils.serializeToFile(outputDoc, destInfoFile);
				}
				finally
				{
					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				}

			}
		}
		else
		{
			XMLUtils.serializeToFile(outputDoc, destInfoFile);
		}		
	}

	/**
	 * Throws if the root is null or missing, and otherwise rebuilds the options from scratch. With
	 * no info it sets the options to kCloneDest; otherwise it parses the XML and, when password
	 * protected, loads the key file.
	 */
	public void readInfo() throws IOException {
		/*
		 * Reading root data.  The root is the path to the backup set.
		 */
		
		boolean isRemote = destinationVolume.isRemote();
		boolean isRootThere = false;
		ClientFile root = getRoot();
		if (root != null)
    	{
			// On a remote volume, existence is checked as the backup set user, since the process
			// identity may not be able to see the share.
			if (isRemote)
				isRootThere = root.exists(getBackupSetUser());
			else
				isRootThere = root.exists();
    	}
		if (!isRootThere)
			throw new IOException("root is null or does not exist");
		// Clears the options before any addOption so repeated calls do not pile up options from an
		// earlier read.
		resetOptions();
		
		ClientFile destInfoDir = null;
		if (isRemote)
			destInfoDir = root.getChild(getBackupSetUser(), getInfoDirName());
		else
			destInfoDir = root.getChild(getInfoDirName());
		File destInfoFile = new File(destInfoDir, getInfoFileName());
		
		// Checked after the options are reset, so a root without info ends up with the clone
		// option alone.
		if (!hasInfo())
		{
    		setOptions(new BackupDestOption[]{BackupDest.kCloneDest});
    		return;
		}
		Document infoFileDoc;
		FileInputStream infoFileIn = null;
		// Parsing runs impersonated under the lock. A SAXException becomes an IOException, and the
		// finally closes the stream and reverts whether parsing succeeds or not.
		if (isRemote)
		{
			synchronized(WindowsSecurityManager.Sync)
			{
				try
				{
					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
					SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
					SystemInfo.getSystemInfo().getSecurityManager().runAsUser(getBackupSetUser());

					infoFileIn = new FileInputStream(destInfoFile);	
					infoFileDoc = XMLUtils.getDocument(infoFileIn);
				}
				catch(SAXException e)
				{
					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
					throw new IOException("SAXException reading XML data");
				}
				finally
				{
					if (infoFileIn != null)
						infoFileIn.close();
					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
				}
			}
		}
		else
		{
			// Same parse as the remote branch without impersonation; malformed XML is reported as
			// an IOException.
			try
			{
				infoFileIn = new FileInputStream(destInfoFile);	
				infoFileDoc = XMLUtils.getDocument(infoFileIn);

			}
			catch(SAXException e)
			{
				throw new IOException("SAXException reading XML data");
			}
			finally
			{
				if (infoFileIn != null)
					infoFileIn.close();
			}
		}
		
		Element rootElem = infoFileDoc.getDocumentElement();
				
		/*
		 * At the root level of the XML doc for the common presets we care about are:
		 * compressed - is it compressed?
		 * incremental - is it incremental?
		 * versioned - is it versioned?
		 * versionedRemovable - is it a versioned destination with a removable volume? Implies versioned
		 * passwordProtected - do we need to use a password to open the backup? 
		 */
		String compressedVal = XMLUtils.getNodeValue(rootElem, "compressed");
		String incrementalVal = XMLUtils.getNodeValue(rootElem, "incremental");
		String versionedVal = XMLUtils.getNodeValue(rootElem, "versioned");
		String versionedRemovableVal = XMLUtils.getNodeValue(rootElem, "versionedRemovable");
		String passwordProtectedVal = XMLUtils.getNodeValue(rootElem, "passwordProtected");
		String synchronizeVal = XMLUtils.getNodeValue(rootElem, "synchronize");
		String createNewFoldersVal = XMLUtils.getNodeValue(rootElem, "createNewFolders");
		String missingItemsActionVal = XMLUtils.getNodeValue(rootElem, "missingItemsAction");
		String hintVal = XMLUtils.getNodeValue(rootElem, "hint");
		
		// Stays true unless incremental, versioned, versionedRemovable or synchronize is Y; for
		// example compressed=Y with the rest N yields kCompressedDest plus kSimpleCopyDest.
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
				// A missing or unparsable lastSyncTime leaves lastSyncMS at 0, so lastSyncTime
				// becomes the epoch; a missing syncSource clears any earlier value to null.
				long lastSyncMS = 0;
				if (lastSyncVal != null)
				{
					try
					{
						lastSyncMS = Long.parseLong(lastSyncVal);
					}
					catch (NumberFormatException e)
					{
						lastSyncMS = 0;
					}
				}
				lastSyncTime = new Date(lastSyncMS);
				if (syncPartnerVal != null)
				{
					syncSource = new File(syncPartnerVal);
				}
				else
					syncSource = null;
			}
		}
		if (isSimpleCopy)
		{
			addOption(BackupDest.kSimpleCopyDest);
		}
		if (createNewFoldersVal != null)
		{
			if (isYes(createNewFoldersVal))
			{
				addOption(BackupDest.kCreateNewFolders);
			}
		}
		// The default depends on getOptions(), so the incremental and versioned options must
		// already be added above. A parse failure keeps the default, and any other parsed number
		// becomes 256; for example "2048" gives 256, while "abc" on a simple copy stays 512.
		int newMissingItemsActionInt;
		
		// 256 = leave missing items, 512 = delete missing items, 1024 = move missing items to trash
		if (!(getOptions().isIncremental() || getOptions().isVersioned()))
			newMissingItemsActionInt = 512;
		else
			newMissingItemsActionInt = 256;
		if (missingItemsActionVal != null)
		{
			try
			{
				newMissingItemsActionInt = Integer.parseInt(missingItemsActionVal);
			}
			catch (NumberFormatException e)
			{
				// Just ignore it if it's not valid
			}
			if (newMissingItemsActionInt != 512
					&& newMissingItemsActionInt != 256
					&& newMissingItemsActionInt != 1024)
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
		// The hint is cleared first and set only for a password-protected destination whose XML
		// has a hint element.
		setEncryptionHint("");
		if (getOptions().isPasswordProtected())
		{
			if (isRemote)
			{
				synchronized(WindowsSecurityManager.Sync)
				{
					// The key file is read as the backup set user under the shared lock; the outer
					// finally always reverts.
					SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();

					SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
					try
					{
						SystemInfo.getSystemInfo().getSecurityManager().runAsUser(getBackupSetUser());
						File keyFile = new File(destInfoDir, getKeyFileName());
						FileInputStream keyFileIn = new FileInputStream(keyFile);
						ObjectInputStream objectIn = null;
						try {
							// Runtimes whose version starts with 1.4 read with a plain
							// ObjectInputStream; all others go through
							// PublicKeyWorkaroundInputStream.
							if (System.getProperty("java.version").startsWith("1.4"))
								objectIn = new ObjectInputStream(keyFileIn);
							else
								objectIn = new PublicKeyWorkaroundInputStream(keyFileIn);
							setEncryptionKeys((EncryptionKeys)objectIn.readObject());
						} catch (OptionalDataException e1) {
							throw e1;
						} catch (ClassNotFoundException e1) {
							throw new IOException(e1.toString());
						} catch (IOException e1) {
							throw e1;
						} finally {
							// Closing objectIn also closes the file stream it wraps; if the
							// wrapper was never built, the file stream is closed directly.
							if (objectIn != null)
								objectIn.close();
							else
								keyFileIn.close();
						}
					}
					finally
					{
						SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
					}
				}
			}
			else
			{
				// Same key read as the remote branch, run as the current process.
				File keyFile = new File(destInfoDir, getKeyFileName());
				FileInputStream keyFileIn = new FileInputStream(keyFile);
				ObjectInputStream objectIn = null;
				try {
					if (System.getProperty("java.version").startsWith("1.4"))
						objectIn = new ObjectInputStream(keyFileIn);
					else
						objectIn = new PublicKeyWorkaroundInputStream(keyFileIn);
					setEncryptionKeys((EncryptionKeys)objectIn.readObject());
				} catch (OptionalDataException e1) {
					throw e1;
				} catch (ClassNotFoundException e1) {
					throw new IOException(e1.toString());
				} catch (IOException e1) {
					throw e1;
				} finally {
					if (objectIn != null)
						objectIn.close();
					else
						keyFileIn.close();
				}
			}
			if (hintVal != null)
				setEncryptionHint(hintVal);
		}
		
	}

	@Override
	public BackupServer getBackupServer(Date versionTime,
			int incrementalLevel, LoggerGroup<BackupLoggerPhases> logger,
			boolean readOnly) throws IOException, KeysDontMatchException {
		// Built the same way as getRestoreServer: the format is opened with readOnly before the
		// server wraps it.
		LocalFSBackupFormat volumeFormat = getVolumeFormat();
		volumeFormat.open(readOnly);	// Must be open before the server is created
		WindowsLocalFSBackupServer backupServer = new WindowsLocalFSBackupServer(this, volumeFormat, readOnly);
		return backupServer;
	}
}
