/*
 * Volume/directory selector for the main window's destination. While an operation set is selected
 * and yields a destination, it reads its selection from that set instead of its own state: a
 * backup set's first destination, or a synchronization set's secondary. Any manual selection
 * switches the main view model to custom. When the model announces operationSetSet, this class
 * refires "selected" so views show the new set's destination.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class DestinationVolumeDirectoryModel extends VolumeDirectorySelectorModel {
	private MainViewModel mvm;
	
	public DestinationVolumeDirectoryModel(MainViewModel inMVM) {
		super();
		mvm = inMVM;
		mvm.addPropertyChangeListener("operationSetSet", new PropertyChangeListener()
			{

				public void propertyChange(PropertyChangeEvent evt) 
				{
					// When a destination with a root is found, exactly one event fires: the volume
					// event for a volume root, or the directory event for a deeper directory.
					if (mvm.getSelectedSet() != null)
					{
						if (getSelectedDirectory() != null)
							firePropertyChange("selected", null, getSelectedDirectory());
						if (getSelectedVolume() != null)
							firePropertyChange("selected", null, getSelectedVolume());
					}
				}
				
			}
		);
	}

	/**
	 * Directory and volume are mutually exclusive here: for a volume root this returns null and
	 * getSelectedVolume returns the volume.
	 */
	public ClientFile getSelectedDirectory() {
		LocalFSBackupDest mvmBackupDest = getMVMBackupDestination();
		if (mvmBackupDest != null)
		{
			ClientFile returnDir = mvmBackupDest.getRoot();
			if (returnDir == null || (returnDir.getVolume() != null && returnDir.getVolume().getRoot() != null && returnDir.getVolume().getRoot().equals(returnDir)))
				return null;	// The root of the volume isn't selected, the volume is (well, not really, but getting too heavy)
			return returnDir;
		}
			
		return super.getSelectedDirectory();
	}

	public Volume getSelectedVolume() {
		LocalFSBackupDest mvmBackupDest = getMVMBackupDestination();
		if (mvmBackupDest != null)
		{
			ClientFile returnDir = mvmBackupDest.getRoot();
			if (returnDir == null)
				return null;
			Volume returnVolume = returnDir.getVolume();
			// For example, a destination root equal to its volume's root returns that volume,
			// while a subdirectory of it returns null here.
			if (returnVolume != null && returnVolume.getRoot() != null && returnVolume.getRoot().equals(returnDir))
				return returnVolume;
			return null;
			
		}
		// Falls back to this model's own selection when no set is selected or the set yields no
		// destination.
		return super.getSelectedVolume();
	}

	LocalFSBackupDest getMVMBackupDestination()
	{
		// A BackupSet must have at least one destination, and its first one is cast to
		// LocalFSBackupDest. Any OperationSet that is neither a backup nor a synchronization set
		// throws InternalError.
		OperationSet selectedSet = mvm.getSelectedSet();
		if (selectedSet == null)
			return null;
		if (selectedSet instanceof BackupSet)
			return (LocalFSBackupDest)((BackupSet)selectedSet).getBackupDestinations()[0];
		else if (selectedSet instanceof SynchronizationSet)
		{
			return ((SynchronizationSet)selectedSet).getSecondary();
		}
		else
			throw new InternalError("selectedSet is not null, BackupSet or SynchronizationSet");
		
		
	}
	
    public void setSelected(ClientFile newSelectedDirectory) 
    {
    	// A manual choice switches the main view model to custom before storing it. Clearing the
    	// choice with null also marks no destination as selected.
    	mvm.changeToCustom();
        super.setSelected(newSelectedDirectory);
        if (newSelectedDirectory == null)
            mvm.setDestinationSelected(false);
        
    }

    public void setSelected(Volume newSelectedVolume) 
    {
    	mvm.changeToCustom();
        super.setSelected(newSelectedVolume);
        if (newSelectedVolume == null)
            mvm.setDestinationSelected(false);
    }
}
