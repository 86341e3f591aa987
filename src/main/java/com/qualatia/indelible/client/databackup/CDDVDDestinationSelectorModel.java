/*
 * Holds the CD/DVD backup destination settings that the selector edits, and reports each change as
 * a property change from the caller's source object. Each value setter records the old value,
 * stores the new one, fires both, then marks the model changed, which drops the cached
 * destination. getDestination rebuilds a destination from the fields whenever none is cached.
 * setDestination loads the values from an existing destination, and reset restores fixed defaults.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.util.logging.ErrorLogMessage;

import org.apache.log4j.Logger;

public class CDDVDDestinationSelectorModel extends DataBackupChangeModel {
	/**
	 * Cached destination. It is set to null whenever the model is marked changed, and
	 * getDestination rebuilds it lazily.
	 */
	private LocalCDDVDBackupDest dest;
	private boolean editable;
	public static final String kEditablePropertyName = "editable";
	
	private int mediaType, cdFormatType, numCopies;
	private boolean multiSession, splitLargeFiles, storeCatalog, useMediaInDrive, prestageData;
	
	/**
	 * prestageChangeable starts true and reset sets it back to true; storeCatalogChangeable starts
	 * false and reset leaves it as it is.
	 */
	private boolean prestageChangeable = true;
	private boolean storeCatalogChangeable;
	
	/**
	 * These strings are the property names passed to firePropertyChange, so listeners receive
	 * exactly these names.
	 */
	public String    kMediaTypePropertyName = "mediaType";
	public String    kCDFormatTypePropertyName = "cdFormatType";
	public static String    kMultiSessionPropertyName = "multiSession";
	public static String	kSplitLargeFilesPropertyName = "splitLargeFiles";
	public String	kStoreCatalogPropertyName = "storeCatalog";
	public static String	kNumCopiesPropertyName = "numCopies";
	public static String	kUseMediaInDrivePropertyName = "useMediaInDrive";
	public static String	kPrestageDataPropertyName = "prestageData";
	public static String	kPrestageChangeablePropertyName = "prestageChangeable";
	public String	kStoreCatalogChangeablePropertyName = "storeCatalogChangeable";
	/**
	 * May be null when reading it from the destination threw; reset leaves it unchanged.
	 */
	private MediaSet mediaSet;
	
	/**
	 * Copies each setting through its setter so that every value fires its own change event. Each
	 * setter marks the model changed, so the final setChanged(source, false) is what leaves the
	 * model unchanged once loading is done.
	 */
	public void setDestination(Object source, LocalCDDVDBackupDest inDest)
	{
		this.dest = inDest;
		setCDFormatType(source, inDest.getCdFormat());
		setMediaType(source, inDest.getMediaType());
		setNumCopies(source, inDest.getNumberOfCopies());
		setMultiSession(source, inDest.isMultipleSessions());
		setSplitLargeFiles(source, inDest.isSplitLargeFiles());
		setStoreCatalog(source, inDest.isStoreCatalog());
		setUseMediaInDrive(source, inDest.isUseMediaInDrive());
		setPrestageData(source, inDest.isPrestage());
		// If the media set cannot be read, the error is logged and no media set is kept.
		try
		{
			mediaSet = inDest.getMediaSet();
		}
		catch (Exception e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception retrieving media set"), e);
			mediaSet = null;
		}
		setChanged(source, false);
	}
	
	/**
	 * Returns the cached destination. When there is none, it takes one from
	 * getLocalCDDVDBackupDest and copies every current field into it, including a mediaSet that
	 * may be null. The result stays cached until the next change clears it.
	 */
	public LocalBackupDest getDestination()
	{
		if (dest == null)
		{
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
	 * Clears the cached destination and applies the defaults through the setters so that each one
	 * is announced. No setChanged(source, false) follows, so the model ends marked changed, and
	 * mediaSet keeps its old value.
	 */
	public void reset(Object source)
	{
		dest = null;
		setCDFormatType(source, 1);
		setMediaType(source, 0);
		setNumCopies(source, 1);
		setMultiSession(source, true);
		setSplitLargeFiles(source, true);
		setStoreCatalog(source, true);
		setUseMediaInDrive(source, false);
		setPrestageChangeable(source, true);
		setPrestageData(source, true);
	}
	
	public int getCDFormatType() {
		return cdFormatType;
	}
	public void setCDFormatType(Object source, int cdFormatType) {
		int oldCDFormatType = this.cdFormatType;
		this.cdFormatType = cdFormatType;
		firePropertyChange(source, kCDFormatTypePropertyName, oldCDFormatType, cdFormatType);
		setChanged(source, true);
	}
	public int getMediaType() {
		return mediaType;
	}
	public void setMediaType(Object source, int mediaType) {
		int oldMediaType = this.mediaType;
		this.mediaType = mediaType;
		firePropertyChange(source, kMediaTypePropertyName, oldMediaType, mediaType);
		setChanged(source, true);
	}
	public boolean isMultiSession() {
		return multiSession;
	}
	public void setMultiSession(Object source, boolean multiSession) {
		boolean oldMultiSession = this.multiSession;
		this.multiSession = multiSession;
		firePropertyChange(source, kMultiSessionPropertyName, oldMultiSession, multiSession);
		setChanged(source, true);
	}
	public int getNumCopies() {
		return numCopies;
	}
	public void setPrestageData(Object source, boolean prestageData)
	{
		boolean oldPrestageData = this.prestageData;
		this.prestageData = prestageData;
		firePropertyChange(source, kPrestageDataPropertyName, oldPrestageData, prestageData);
		setChanged(source, true);
	}
	
	public boolean isPrestageData()
	{
		return prestageData;
	}
	
	public void setNumCopies(Object source, int numCopies) {
		int oldNumCopies = this.numCopies;
		this.numCopies = numCopies;
		firePropertyChange(source, kNumCopiesPropertyName, oldNumCopies, numCopies);
		setChanged(source, true);
	}
	public boolean isSplitLargeFiles() {
		return splitLargeFiles;
	}
	public void setSplitLargeFiles(Object source, boolean splitLargeFiles) {
		boolean oldSplitLargeFiles = this.splitLargeFiles;
		this.splitLargeFiles = splitLargeFiles;
		firePropertyChange(source, kSplitLargeFilesPropertyName, oldSplitLargeFiles, splitLargeFiles);
		setChanged(source, true);
	}
	public boolean isStoreCatalog() {
		return storeCatalog;
	}
	public void setStoreCatalog(Object source, boolean storeCatalog) {
		boolean oldStoreCatalog = this.storeCatalog;
		this.storeCatalog = storeCatalog;
		firePropertyChange(source, kStoreCatalogPropertyName, oldStoreCatalog, storeCatalog);
		setChanged(source, true);
	}

	public boolean isUseMediaInDrive() {
		return useMediaInDrive;
	}
	public void setUseMediaInDrive(Object source, boolean useMediaInDrive) {
		boolean oldUseMediaInDrive = this.useMediaInDrive;
		this.useMediaInDrive = useMediaInDrive;
		firePropertyChange(source, kUseMediaInDrivePropertyName, oldUseMediaInDrive, useMediaInDrive);
		setChanged(source, true);
	}

	/**
	 * Passing false forwards the flag only and keeps the cached destination.
	 */
	@Override
	protected void setChanged(Object source, boolean newChanged) {
		// Any change invalidates the cached destination so it is rebuilt on next request
		if (newChanged)
			dest = null;
		super.setChanged(source, newChanged);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isPrestageChangeable() {
		return prestageChangeable;
	}

	/**
	 * Fires a change but does not call setChanged, so the cached destination and the changed flag
	 * both stay as they are.
	 */
	public void setPrestageChangeable(Object source, boolean prestageChangeable) {
		boolean oldPrestageChangeable = this.prestageChangeable;
		this.prestageChangeable = prestageChangeable;
		firePropertyChange(source, kPrestageChangeablePropertyName, oldPrestageChangeable, prestageChangeable);
	}

	public boolean isStoreCatalogChangeable() {
		return storeCatalogChangeable;
	}

	/**
	 * Like setPrestageChangeable, this fires only an event and does not mark the model changed.
	 */
	public void setStoreCatalogChangeable(Object source,
			boolean storeCatalogChangeable) {
		boolean oldStoreCatalogChangeable = this.storeCatalogChangeable;
		this.storeCatalogChangeable = storeCatalogChangeable;
		firePropertyChange(source, kStoreCatalogChangeablePropertyName, oldStoreCatalogChangeable, storeCatalogChangeable);
	}
}
