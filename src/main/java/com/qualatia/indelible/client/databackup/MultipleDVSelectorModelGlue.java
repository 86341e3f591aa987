/*
 * A MultipleDVSelectorModel that, while the MainViewModel has a selected operation set, reports
 * that set's sources in place of its own list. A BackupSet gives one volume or directory per
 * source, and a SynchronizationSet gives its primary as a single item. The public add and remove
 * methods first switch the main view model to custom, then update its source-selected flag.
 * setSourcesFromOperationSet fills the underlying list through super calls, so loading a set skips
 * those side effects. Whenever the set changes, an added event is fired for the first item so
 * listeners refresh.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

class MultipleDVSelectorModelGlue extends MultipleDVSelectorModel
	{
		MainViewModel mvm;
		
		MultipleDVSelectorModelGlue(MainViewModel inMainViewModel)
		{
			super();
			mvm = inMainViewModel;
			
			// If the set changes, force an update
			mvm.addPropertyChangeListener("operationSetSet", new PropertyChangeListener(){

				public void propertyChange(PropertyChangeEvent evt) {
					// Firing an added event for item 0 makes listeners show that item again. The
					// event name depends on the item's type so it matches the type of the added
					// value.
					if (mvm.getSelectedSet() != null && getNumberOfItems() > 0)
					{
						Object firstSource = getItemAt(0);
						if (firstSource instanceof ClientFile)
							firePropertyChange("directoryAdded", null, firstSource);
						else
							firePropertyChange("volumeAdded", null, firstSource);
					}
				}});
		}		
		
		/**
		 * Same file-or-volume-root mapping as the base class, but applied to the array derived
		 * from the selected set.
		 */
		public ClientFile getFileForItemAt(int index)
		{
			OperationSet selectedSet = mvm.getSelectedSet();
			if (selectedSet == null)
				return super.getFileForItemAt(index);
			Object [] sources = getVolumesAndDirectories();
			if (sources[index] instanceof File)
			{
				return (ClientFile)sources[index];
			}
			else if (sources[index] instanceof Volume)
			{
				Volume returnVolume = (Volume)sources[index];
		        return returnVolume.getRoot();
			}
			else
				throw new InternalError("Source "+index+" is not a file or volume");
		}

		public Object getItemAt(int index)
		{
			OperationSet selectedSet = mvm.getSelectedSet();
			if (selectedSet == null)
				return super.getItemAt(index);
			Object [] sources = getVolumesAndDirectories();
			return sources[index];
		}
		
		/**
		 * A BackupSet counts its sources. A SynchronizationSet counts 1 when it has a primary and
		 * 0 otherwise. Any other set type counts 0.
		 */
		public int getNumberOfItems()
		{
			OperationSet selectedSet = mvm.getSelectedSet();
			if (selectedSet == null)
				return super.getNumberOfItems();
			if (selectedSet instanceof BackupSet)
			{
				BackupSet backupSet = (BackupSet)selectedSet;
				return backupSet.getBackupSrcs().length;
			}
			if (selectedSet instanceof SynchronizationSet)
			{
				SynchronizationSet syncSet = (SynchronizationSet)selectedSet;
				if (syncSet.getPrimary() != null)
					return 1;
			}
			return 0;
		}
		
		/**
		 * For each backup source, its volume is preferred and its directory is the fallback. A
		 * sync primary is reported as a whole volume only when its destination root path equals
		 * the volume's root path; otherwise the root directory itself is reported.
		 */
		public Object [] getVolumesAndDirectories()
		{
			OperationSet selectedSet = mvm.getSelectedSet();
			if (selectedSet == null)
				return super.getVolumesAndDirectories();
			Object [] returnObjs = new Object[0];
			if (selectedSet instanceof BackupSet)
			{
				BackupSet backupSet = (BackupSet)selectedSet;
				BackupSrc []srcs = backupSet.getBackupSrcs();
				returnObjs = new Object[srcs.length];
				for (int curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
				{
					Volume curVolume = srcs[curSrcNum].getSourceVolume();
					if (curVolume != null)
						returnObjs[curSrcNum] = curVolume;
					else
						returnObjs[curSrcNum] = srcs[curSrcNum].getSourceDirectory();
				}
			}
			if (selectedSet instanceof SynchronizationSet)
			{
				SynchronizationSet syncSet = (SynchronizationSet)selectedSet;
				returnObjs = new Object[1];
				LocalFSBackupDest primary = syncSet.getPrimary();
				if (primary != null)
				{
					if (primary.getDestRoot().getVolume().getRoot().getAbsolutePath().equals(primary.getDestRoot().getAbsolutePath()))
						returnObjs[0] = primary.getDestRoot().getVolume();
					else
						returnObjs[0] = primary.getDestRoot();
				}
			}
			return returnObjs;
		}
		
		/**
		 * reset() clears the list first. A backup source that has both a directory and a volume
		 * adds two entries. The super calls skip changeToCustom and setSourceSelected.
		 */
		void setSourcesFromOperationSet(OperationSet sourceSet)
		{
			reset();
			if (sourceSet instanceof BackupSet)
			{
				BackupSet curBackupSet = (BackupSet)sourceSet;
				BackupSrc srcs[] = curBackupSet.getBackupSrcs();
				for (int curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
				{
					ClientFile srcDir = srcs[curSrcNum].getSourceDirectory();
					if (srcDir != null)
						super.addDirectoryOrFile(srcDir);
					Volume srcVolume = srcs[curSrcNum].getSourceVolume();
					if (srcVolume != null)
						super.addVolume(srcVolume);
				}
			}
			if (sourceSet instanceof SynchronizationSet)
			{
				SynchronizationSet syncSet = (SynchronizationSet)sourceSet;
				LocalFSBackupDest source = syncSet.getPrimary();
				if (source != null)
					super.addDirectoryOrFile(source.getRoot());
			}
		}
		
		/**
		 * A user add switches the main view model to custom before adding, then marks a source as
		 * selected.
		 */
		public void addDirectoryOrFile(ClientFile newDirectory)
		{
			mvm.changeToCustom();
			super.addDirectoryOrFile(newDirectory);
			mvm.setSourceSelected(true);
		}
		
		public void addVolume(Volume newVolume)
		{
			mvm.changeToCustom();
			super.addVolume(newVolume);
			mvm.setSourceSelected(true);
		}
		
		/**
		 * The source-selected flag is cleared only when the count, taken through the overridden
		 * getNumberOfItems, reaches 0.
		 */
		public void remove(ClientFile removeDirectory)
		{
			mvm.changeToCustom();
			super.remove(removeDirectory);
			if (getNumberOfItems() == 0)
				mvm.setSourceSelected(false);
		}
		
		public void remove(Volume removeVolume)
		{
			mvm.changeToCustom();
			super.remove(removeVolume);
			if (getNumberOfItems() == 0)
				mvm.setSourceSelected(false);
		}	
		
		/**
		 * super.removeSelectedItem calls the overridden remove methods, so changeToCustom runs
		 * again there and the empty-list check happens inside them.
		 */
		public void removeSelectedItem()
		{
			mvm.changeToCustom();
			super.removeSelectedItem();
		}
	}
