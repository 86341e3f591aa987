/*
 * Holds the settings of a CD or DVD backup destination for the selector view and fires a property
 * change for each setting a setter sets. setDestination loads the settings from an existing
 * destination, reset restores the defaults, and getDestination builds a LocalCDDVDBackupDest from
 * them on request. Every setter marks the model changed through setChanged, which drops the cached
 * destination, so the next getDestination builds a new one.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.util.logging.ErrorLogMessage;

import org.apache.log4j.Logger;

/**
 * Backs the CD/DVD destination options.  It caches a destination built from them; a change drops
 * that cache.
 */
public class CDDVDDestinationSelectorModel extends IndelibleChangeModel
{
	/**
	 * The cached destination; null means it must be built from the fields.
	 */
	private LocalCDDVDBackupDest dest;

	/**
	 * cdFormatType, mediaType and storeCatalog have no setters or events; only setDestination and
	 * reset change them.
	 */
	private int mediaType, cdFormatType, numCopies;
	private boolean multiSession, splitLargeFiles, storeCatalog, useMediaInDrive, prestageData;
	/**
	 * Whether the view may enable the prestage choice; it is not a destination setting and is not
	 * copied into one.
	 */
	private boolean prestageChangeable = true;
	private MediaSet mediaSet;

	public static final String kMultiSessionPropertyName = "multiSession";
	public static final String kSplitLargeFilesPropertyName = "splitLargeFiles";
	public static final String kNumCopiesPropertyName = "numCopies";
	public static final String kUseMediaInDrivePropertyName = "useMediaInDrive";
	public static final String kPrestageDataPropertyName = "prestageData";
	public static final String kPrestageChangeablePropertyName = "prestageChangeable";

	public CDDVDDestinationSelectorModel()
	{
		reset(this);
	}

	/**
	 * Copies every setting from inDest.  Loaded values do not count as edits.
	 */
	public void setDestination(Object source, LocalCDDVDBackupDest inDest)
	{
		cdFormatType = inDest.getCdFormat();
		mediaType = inDest.getMediaType();
		setNumCopies(source, inDest.getNumberOfCopies());
		setMultiSession(source, inDest.isMultipleSessions());
		setSplitLargeFiles(source, inDest.isSplitLargeFiles());
		storeCatalog = inDest.isStoreCatalog();
		setUseMediaInDrive(source, inDest.isUseMediaInDrive());
		setPrestageData(source, inDest.isPrestage());
		// A failure to read the media set is logged and leaves the media set null, while the rest
		// of the load still stands.
		try
		{
			mediaSet = inDest.getMediaSet();
		}
		catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception retrieving media set"), e);
			mediaSet = null;
		}
		// The cache is stored only after the setters, because each setter's setChanged(true)
		// clears it; setChanged(false) then keeps it, so getDestination returns inDest itself.
		this.dest = inDest;
		setChanged(source, false);
	}

	/**
	 * Builds a destination from the current settings when none is cached.
	 */
	public LocalBackupDest getDestination()
	{
		if (dest == null)
		{
			// The new destination stays cached until the next change.
			dest = LocalCDDVDBackupDest.getLocalCDDVDBackupDest();
			dest.setCdFormat(cdFormatType);
			dest.setMediaType(mediaType);
			dest.setNumberOfCopies(numCopies);
			dest.setMultipleSessions(multiSession);
			dest.setSplitLargeFiles(splitLargeFiles);
			dest.setStoreCatalog(storeCatalog);
			dest.setUseMediaInDrive(useMediaInDrive);
			dest.setMediaSet(mediaSet);
			dest.setPrestage(prestageData);
		}
		return dest;
	}

	/**
	 * Restores the default settings; the media set is forgotten.
	 */
	public void reset(Object source)
	{
		// Defaults: CD format 1, media type 0, one copy, multiple sessions, split large files,
		// catalog stored, media in the drive not used, and prestage on and changeable.
		cdFormatType = 1;
		mediaType = 0;
		storeCatalog = true;
		mediaSet = null;
		setNumCopies(source, 1);
		setMultiSession(source, true);
		setSplitLargeFiles(source, true);
		setUseMediaInDrive(source, false);
		setPrestageChangeable(source, true);
		setPrestageData(source, true);
		// Each setter above marked the model changed; this clears that, so a reset model counts as
		// unedited.
		setChanged(source, false);
	}

	public boolean isMultiSession()
	{
		return multiSession;
	}

	public void setMultiSession(Object source, boolean multiSession)
	{
		boolean oldMultiSession = this.multiSession;
		this.multiSession = multiSession;
		firePropertyChange(source, kMultiSessionPropertyName, oldMultiSession, multiSession);
		setChanged(source, true);
	}

	public int getNumCopies()
	{
		return numCopies;
	}

	public void setNumCopies(Object source, int numCopies)
	{
		int oldNumCopies = this.numCopies;
		this.numCopies = numCopies;
		// The model is marked changed even when the value is the same.
		firePropertyChange(source, kNumCopiesPropertyName, oldNumCopies, numCopies);
		setChanged(source, true);
	}

	public boolean isPrestageData()
	{
		return prestageData;
	}

	public void setPrestageData(Object source, boolean prestageData)
	{
		boolean oldPrestageData = this.prestageData;
		this.prestageData = prestageData;
		firePropertyChange(source, kPrestageDataPropertyName, oldPrestageData, prestageData);
		setChanged(source, true);
	}

	public boolean isSplitLargeFiles()
	{
		return splitLargeFiles;
	}

	public void setSplitLargeFiles(Object source, boolean splitLargeFiles)
	{
		boolean oldSplitLargeFiles = this.splitLargeFiles;
		this.splitLargeFiles = splitLargeFiles;
		firePropertyChange(source, kSplitLargeFilesPropertyName, oldSplitLargeFiles, splitLargeFiles);
		setChanged(source, true);
	}

	public boolean isUseMediaInDrive()
	{
		return useMediaInDrive;
	}

	public void setUseMediaInDrive(Object source, boolean useMediaInDrive)
	{
		boolean oldUseMediaInDrive = this.useMediaInDrive;
		this.useMediaInDrive = useMediaInDrive;
		firePropertyChange(source, kUseMediaInDrivePropertyName, oldUseMediaInDrive, useMediaInDrive);
		setChanged(source, true);
	}

	public boolean isPrestageChangeable()
	{
		return prestageChangeable;
	}

	/**
	 * Only fires an event; the model is not marked changed.
	 */
	public void setPrestageChangeable(Object source, boolean prestageChangeable)
	{
		boolean oldPrestageChangeable = this.prestageChangeable;
		this.prestageChangeable = prestageChangeable;
		firePropertyChange(source, kPrestageChangeablePropertyName, oldPrestageChangeable, prestageChangeable);
	}

	/**
	 * Any change drops the cached destination so it is rebuilt on the next request.
	 */
	@Override
	protected void setChanged(Object source, boolean newChanged)
	{
		// Only true clears the cache; setChanged(false) after a load keeps the destination just
		// stored.
		if (newChanged)
			dest = null;
		super.setChanged(source, newChanged);
	}
}
