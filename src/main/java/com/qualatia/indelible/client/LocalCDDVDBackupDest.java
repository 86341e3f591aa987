package com.qualatia.indelible.client;

import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.client.mediasets.PatternVolumeSet;
import com.qualatia.indelible.client.mediasets.VolumeSet;
import com.qualatia.indelible.client.objectstorage.IndelibleObjectHandle;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class LocalCDDVDBackupDest extends LocalBackupDest 
{
	static final long serialVersionUID = -535490870556527005L;
	/**
	 * Values for mediaType.
	 */
	public static final int kEitherMediaOK = 0;
	public static final int kCDMedia = 1;
	public static final int kDVDMedia = 2;
	/**
	 * Values for cdFormat. They reuse the same numbers as the media constants, so the two sets
	 * must not be mixed.
	 */
	public static final int kHFSFormatCD = 0;
	public static final int kHybridFormatCD = 1;
	public static final int kISOFormatCD = 2;

	protected IndelibleObjectHandle mediaSetHandle;
	protected int mediaType;
	protected int cdFormat;
	protected int numberOfCopies;
	protected boolean multipleSessions;
	protected boolean splitLargeFiles;
	protected boolean storeCatalog;
	protected boolean useMediaInDrive;
	protected boolean prestage;
	protected FilePath rootPath;			// Base path of the destination
	protected FilePath incrementalPath;	// Path of the incremental or versioned directory for this version, if any

	public LocalCDDVDBackupDest()
	{
		super();
	}


	/**
	 * Always false, so writeInfo never throws KeysDontMatchException for these destinations and an
	 * existing key file is simply kept.
	 */
	public boolean checkForKeyChange() throws IOException
	{
		return false;	// Never reports a key change
	}

	// Dynamic type lookups for the constructors
	static Class localFSBackupDestClass = null;
	
	public static LocalCDDVDBackupDest getLocalCDDVDBackupDest()
	{
		return newLocalCDDVDBackupDest(null);
	}
	
	/**
	 * Builds the platform subclass by reflection; Mac OS X and Linux are mapped to a class name
	 * here. Any failure in lookup or construction is logged and then reported as InternalError, so
	 * callers never receive null.
	 */
	private static LocalCDDVDBackupDest newLocalCDDVDBackupDest(Object prototype)
	throws InternalError 
	{
		LocalCDDVDBackupDest returnDest = null;
		String osName=System.getProperty("os.name");
		String className = null;
		Logger logger = Logger.getLogger(localFSBackupDestClass == null ? (localFSBackupDestClass = classForName("com.qualatia.indelible.client.LocalFSBackupDest")): localFSBackupDestClass);
		if (osName.equals("Mac OS X"))
		{
			className = "com.qualatia.indelible.client.macos.macosx.MacOSXLocalCDDVDBackupDest";
		}
		if (osName.equals("Linux"))
		{
			className = "com.qualatia.indelible.client.linux.LinuxLocalCDDVDBackupDest";
		}
		
		try {
			Class localFSDestClass = Class.forName(className);
			Class [] constructorArgClasses = null;
			// The prototype picks the constructor. ClientFile and VolumeSet map to those declared
			// types, null maps to the no-argument constructor, and anything else maps to its exact
			// runtime class. getConstructor only finds public constructors with that exact
			// signature.
			if (prototype instanceof ClientFile)
				constructorArgClasses = new Class [] {clientFileClass == null ? (clientFileClass = classForName("com.qualatia.util.ClientFile")) : clientFileClass};
			if (prototype instanceof VolumeSet)
				constructorArgClasses = new Class [] {volumeSetClass == null ? (volumeSetClass = classForName("com.qualatia.indelible.client.mediasets.VolumeSet")) : volumeSetClass};
			if (prototype == null)
				constructorArgClasses = new Class [] {};
			if (constructorArgClasses == null)
				constructorArgClasses = new Class[] {prototype.getClass()};
			
			Constructor localCDDVDBackupDestConstructor = localFSDestClass.getConstructor(constructorArgClasses);
			Object [] constructorArgs;
			if (prototype != null)
			{
				constructorArgs = new Object[1];
				constructorArgs[0] = prototype;
			}
			else
			{
				constructorArgs = new Object[0];
			}
			returnDest = (LocalCDDVDBackupDest) localCDDVDBackupDestConstructor.newInstance(constructorArgs);
		} catch (Exception e)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "LocalFSBackupDest.5"), e);
		}
		if (returnDest == null)
			throw new InternalError("Could not create LocalFSBackupDest");
		return returnDest;
	}

	public abstract String getCompressedFileExtension();
	

	public abstract String getEncryptedFileExtension();

	/**
	 * The second check inside the lock keeps two threads from both assigning the formatter.
	 */
	private void initDateFormatter()
	{
		if (dateFormatter == null)
			synchronized(this)
			{
				if (dateFormatter == null)	// Can't prevent initialization cost on every instance but only one will be able to initialize at a given time
				{
					SimpleDateFormat newDateFormatter = createDateFormatter();
					dateFormatter = newDateFormatter;
				}
			}
	}
	
	/**
	 * A null time sets versionTime to null and leaves incrementalPath at its previous value. When
	 * both incremental and versioned-removable are enabled, the versioned-removable name wins
	 * because it is assigned last.
	 */
	public void setVersionTime(Date newVersionTime, int incrementalLevel) throws IOException
	{
		versionTime = newVersionTime;
		if (versionTime == null)
			return;
		
		initDateFormatter();
		
		if (getOptions().isIncremental())
		{
			incrementalPath = rootPath.getChild(makeIncrementalDirName(dateFormatter, newVersionTime, incrementalLevel));
		}
		
		if (getOptions().isVersionedRemovableDest())
		{
			incrementalPath = rootPath.getChild(makeVersionedRemovableDirName(dateFormatter, newVersionTime, incrementalLevel));
		}
	}
	
	public Date getVersionTime() 
	{
		return versionTime;
	}
	
	/**
	 * The name of the media set; one made without a name (as backup sets make them) goes by the
	 * prefix of its discs' names.  Null when it cannot be read.
	 */
	public String getName()
	{
		try
		{
			MediaSet mediaSet = getMediaSet();
			if (mediaSet != null && mediaSet.getName() == null && mediaSet instanceof PatternVolumeSet)
				return ((PatternVolumeSet)mediaSet).getPreString().trim();
			if (mediaSet != null)
				return mediaSet.getName();
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return null;
	}
	
	/**
	 * A disc destination is chosen through its media set; no folder holds its info.
	 */
	public boolean hasInfo()
	{
		return false;
	}
	
	/**
	 * The root of a disc destination is its base path on the disc.
	 */
	public void setRoot(ClientFile newRoot)
	{
		rootPath = newRoot.getFilePath();
	}

	/**
	 * Returns the per-version directory once setVersionTime has set one, otherwise the base path.
	 */
	public FilePath getRootPath()
	{
		if (incrementalPath != null)
			return incrementalPath;
		return rootPath;
	}
	
	public MediaSet getMediaSet()
	throws RemoteException, IOException
	{
		if (mediaSetHandle != null)
			return (MediaSet) mediaSetHandle.getObject();
		return null;
	}

	/**
	 * The media set is held through an object handle. Null clears it, and getMediaSet then returns
	 * null.
	 */
	public void setMediaSet(MediaSet mediaSet)
	{
		if (mediaSet != null) 
			mediaSetHandle = new IndelibleObjectHandle(mediaSet);
		else
			mediaSetHandle = null;
	}

	public boolean isPrestage() {
		return prestage;
	}

	public void setPrestage(boolean prestage) {
		this.prestage = prestage;
	}

	public abstract String getInfoFileName();

	/**
	 * @return Returns the cdFormat.
	 */
	public int getCdFormat() {
		return cdFormat;
	}

	/**
	 * @param cdFormat The cdFormat to set.
	 */
	public void setCdFormat(int cdFormat) {
		this.cdFormat = cdFormat;
	}

	/**
	 * @return Returns the mediaType.
	 */
	public int getMediaType() {
		return mediaType;
	}

	/**
	 * @param mediaType The mediaType to set.
	 */
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * @return Returns the multipleSessions.
	 */
	public boolean isMultipleSessions() {
		return multipleSessions;
	}

	/**
	 * @param multipleSessions The multipleSessions to set.
	 */
	public void setMultipleSessions(boolean multipleSessions) {
		this.multipleSessions = multipleSessions;
	}

	/**
	 * @return Returns the numberOfCopies.
	 */
	public int getNumberOfCopies() {
		return numberOfCopies;
	}

	/**
	 * @param numberOfCopies The numberOfCopies to set.
	 */
	public void setNumberOfCopies(int numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}

	/**
	 * @return Returns the splitLargeFiles.
	 */
	public boolean isSplitLargeFiles() {
		return splitLargeFiles;
	}

	/**
	 * @param splitLargeFiles The splitLargeFiles to set.
	 */
	public void setSplitLargeFiles(boolean splitLargeFiles) {
		this.splitLargeFiles = splitLargeFiles;
	}

	/**
	 * @return Returns the storeCatalog.
	 */
	public boolean isStoreCatalog() {
		return storeCatalog;
	}

	/**
	 * @param storeCatalog The storeCatalog to set.
	 */
	public void setStoreCatalog(boolean storeCatalog) {
		this.storeCatalog = storeCatalog;
	}

	/**
	 * @return Returns the useMediaInDrive.
	 */
	public boolean isUseMediaInDrive() {
		return useMediaInDrive;
	}

	/**
	 * @param useMediaInDrive The useMediaInDrive to set.
	 */
	public void setUseMediaInDrive(boolean useMediaInDrive) {
		this.useMediaInDrive = useMediaInDrive;
	}

	public abstract String getInfoDirName();

	public abstract String getFileListFileName();

	/**
	 * Lazily filled caches for the constructor argument types.
	 */
	static Class clientFileClass = null;
	static Class volumeSetClass = null;

	/**
	 * Turns the checked ClassNotFoundException into an Error, so the lookup can be used inline in
	 * field initializers and conditional expressions.
	 */
	@SuppressWarnings("unchecked")
    static Class classForName(String className)
    {
        try
        {
        	return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        { 
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); 
        }
    }
}
