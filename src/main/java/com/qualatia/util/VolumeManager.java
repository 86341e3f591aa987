package com.qualatia.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;

/**
 * Keeps track of the mounted volumes. Listeners hear "volumeAdded" and "volumeRemoved" (new value:
 * the volume) on the dispatcher's thread.
 */
public abstract class VolumeManager
{
	protected PropertyChangeSupport changeSupport;
	protected CheckCorrectDispatchThread dispatcher;
	
	public VolumeManager(CheckCorrectDispatchThread inDispatcher)
	{
		changeSupport = new PropertyChangeSupport(this);
		dispatcher = inDispatcher;
	}
	
	public void setDispatcher(CheckCorrectDispatchThread inDispatcher)
	{
		dispatcher = inDispatcher;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}
	
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Fires at once when there is no dispatcher or this is its thread, else queues the event to
	 * the dispatcher without waiting for it.
	 */
	protected void fireEventOnCorrectThreadAsync(PropertyChangeEvent eventToFire)
	{
		ChangeModel.fireEventOnCorrectThread(dispatcher, changeSupport, eventToFire);
	}
	
	public abstract Volume [] getVolumes();
	
	/**
	 * The volume holding the operating system.
	 */
	public abstract Volume getBootDrive();
	public abstract Volume [] getExternalDrives();
	public abstract Volume [] getRemovableDrives();
	
	/**
	 * 0 when the volume can be mounted without asking the user for anything.
	 */
	public abstract int ensureMountablity(Volume volumeToPreflight);
	
	/**
	 * Mounts an offline volume; 0 on success.
	 */
	public abstract int mountVolume(Volume volumeToMount, long timeout, boolean userInteractionAllowed);
	
	public int mountVolume(User owner, Volume volumeToMount, long timeout, boolean userInteractionAllowed)
	{
		return mountVolume(volumeToMount, timeout, userInteractionAllowed);
	}
	
	/**
	 * The volume whose root holds the path (the deepest one when volumes are mounted inside each
	 * other), null if none.
	 */
	public Volume getVolumeForPath(String path) throws IOException
	{
		if (path == null)
			return null;
		FilePath checkPath = FilePath.getFilePath(new File(path).getAbsolutePath());
		Volume returnVolume = null;
		int returnRootComponents = -1;
		Volume [] volumes = getVolumes();
		for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
		{
			FilePath rootPath = volumes[curVolumeNum].getRoot().getFilePath();
			if (checkPath.startsWith(rootPath) && rootPath.getNumComponents() > returnRootComponents)
			{
				returnVolume = volumes[curVolumeNum];
				returnRootComponents = rootPath.getNumComponents();
			}
		}
		return returnVolume;
	}
	
	public Volume getVolumeForPath(FilePath path) throws IOException
	{
		if (path == null)
			return null;
		return getVolumeForPath(path.getPath());
	}
	
	/**
	 * The external volume with the most space, null if there is none.
	 */
	public Volume getLargestExternal()
	{
		Volume [] externals = getExternalDrives();
		Volume largest = null;
		if (externals == null)
			return null;
		for (int curVolumeNum = 0; curVolumeNum < externals.length; curVolumeNum++)
		{
			if (largest == null || externals[curVolumeNum].totalSpace() > largest.totalSpace())
				largest = externals[curVolumeNum];
		}
		return largest;
	}
}
