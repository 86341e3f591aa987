/*
 * Backs the destination selector with the main view model. While MainViewModel has a selected
 * operation set, every option getter reads that set's destination options; with no selection, it
 * falls back to the values held by the superclass. Setters compare against that effective value
 * and, only on a real change, switch the main view to custom before handing the value to the
 * superclass setter. Two listeners on the main view model re-announce properties so the selector
 * controller refreshes when a set is chosen or the source changes.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.server.BackupDestOption;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class BackupDestinationModelGlue extends BackupDestinationSelectorModel
{
	MainViewModel mvm;
	public BackupDestinationModelGlue(MainViewModel inMVM, boolean alwaysReadInfo)
	{
		// alwaysReadInfo is passed straight to the superclass; shouldReadInfo here does not
		// consult it.
		super(alwaysReadInfo);
		mvm = inMVM;
		vdModel = new DestinationVolumeDirectoryModel(mvm);
		vdModel.addPropertyChangeListener(this);
		mvm.addPropertyChangeListener("operationSetSet", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// Each property is fired with an old value chosen to differ from the current one
				// (its negation, 0, -1 or false), so listeners see a change and redraw from the
				// newly selected set.
				boolean state = getCreateNewFolders();
				firePropertyChange("createNewFolders", !state, state);
				state = isCompressed();
				firePropertyChange("compressed", !state, state);
				state = isPasswordProtected();
				firePropertyChange("passwordProtected", !state, state);
				int backupType = getBackupType();
				firePropertyChange("backupType", 0, backupType);
				int missingItemsAction = getMissingItemsAction();
				firePropertyChange("missingItemsAction", -1, missingItemsAction);
    			firePropertyChange("createNewDirectoriesChangeable", false, true);
			}
		});
		mvm.addPropertyChangeListener("sourceChanged", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
    			// A source change only re-announces changeability; the controller then asks
    			// getCreateNewDirectoriesChangeable, which depends on how many source items are
    			// selected.
    			firePropertyChange("createNewDirectoriesChangeable", false, true);
			}});
	}

	@Override
	public void setDestinationFromOperationSet(OperationSet selectedSet)
	{
		// A BackupSet contributes its first destination and its incremental level, a
		// SynchronizationSet contributes its secondary with level 0, and any other kind throws
		// InternalError.
		if (selectedSet instanceof BackupSet)
		{
			BackupSet backupSet = (BackupSet)selectedSet;
			super.setBackupDestination((LocalFSBackupDest)backupSet.getBackupDestinations()[0], backupSet.getIncrementalLevel());
		}
		else
			if (selectedSet instanceof SynchronizationSet)
			{
				SynchronizationSet syncSet = (SynchronizationSet)selectedSet;
				super.setBackupDestination(syncSet.getSecondary(), 0);
			}
			else
				throw new InternalError("OperationSet was not BackupSet or SynchronizationSet");
	}
	
	/**
	 * Returns null only when nothing is selected. The destination is picked the same way as in
	 * setDestinationFromOperationSet, and an unknown set type throws.
	 */
	LocalFSBackupDest getMVMBackupDestination()
	{
		LocalFSBackupDest returnDest;
		OperationSet selectedSet = mvm.getSelectedSet();
		if (selectedSet == null)
		{
			returnDest = null;
		}
		else
		{
			if (selectedSet instanceof BackupSet)
			{
				returnDest = (LocalFSBackupDest)((BackupSet)selectedSet).getBackupDestinations()[0];
			}
			else
				if (selectedSet instanceof SynchronizationSet)
				{
					returnDest = ((SynchronizationSet)selectedSet).getSecondary();
				}
				else
					throw new InternalError("selectedSet is not null, BackupSet or SynchronizationSet");
		}
		return returnDest;
	}
	public LocalFSBackupDest getBackupDestination()
	{
		LocalFSBackupDest returnDest = getMVMBackupDestination();
		if (returnDest == null)
			return super.getBackupDestination();
		return returnDest;
	}
	
	// Backup types: 1 clone, 2 simple copy, 16 incremental, 8 versioned, 64 synchronize
	public int getBackupType()
	{
		LocalFSBackupDest selectedBackupDest = getMVMBackupDestination();
		
		int returnValue;
		if (selectedBackupDest == null)
		{
			returnValue = super.getBackupType();
		}
		else
		{
			// The option flags are tested in a fixed order (clone, simple copy, incremental,
			// versioned, synchronize), and the first one that is set wins; options with none set
			// throw InternalError.
			if (selectedBackupDest.getOptions().isClone())
				returnValue = BackupDestOption.kCloneDest;
			else
			{
				if (selectedBackupDest.getOptions().isSimpleCopy())
					returnValue = BackupDestOption.kSimpleCopyDest;
				else
				{
					if (selectedBackupDest.getOptions().isIncremental())
						returnValue = BackupDestOption.kIncrementalDest;
					else
					{
						if (selectedBackupDest.getOptions().isVersioned())
							returnValue = BackupDestOption.kVersionedDest;
						else
						{
							if (selectedBackupDest.getOptions().isSynchronize())
								returnValue = BackupDestOption.kSynchronize;
							else
								throw new InternalError("Could not determine backup type");
						}
						
					}
				}
			}
		}
		return returnValue;
	}
	
	public int getIncrementalLevel()
	{
		int returnValue;
		
		OperationSet selectedSet = mvm.getSelectedSet();
		if (selectedSet == null)
		{
			returnValue = super.getIncrementalLevel();
		}
		else
		{
			// A SynchronizationSet has no level, so this throws, and so does setIncrementalLevel,
			// which calls this getter first.
			if (selectedSet instanceof BackupSet)
			{
				returnValue = ((BackupSet)selectedSet).getIncrementalLevel();
			}
			else
				throw new InternalError("SelectedSet is synchronizationSet - no incremental level available");
		}
		return returnValue;
	}
	public boolean isCompressed()
	{
		LocalFSBackupDest selectedBackupDest = getMVMBackupDestination();
		
		boolean returnValue;
		if (selectedBackupDest == null)
		{
			returnValue = super.isCompressed();
		}
		else
		{
			returnValue = selectedBackupDest.getOptions().isCompressed();
		}
		return returnValue;
	}
	
	public boolean isPasswordProtected()
	{
		LocalFSBackupDest selectedBackupDest = getMVMBackupDestination();
		
		boolean returnValue;
		if (selectedBackupDest == null)
		{
			returnValue = super.isPasswordProtected();
		}
		else
		{
			returnValue = selectedBackupDest.getOptions().isPasswordProtected();
		}
		return returnValue;
	}
	
	public boolean getCreateNewFolders()
	{
		LocalFSBackupDest selectedBackupDest = getMVMBackupDestination();
		
		boolean returnValue;
		if (selectedBackupDest == null)
		{
			returnValue = super.getCreateNewFolders();
		}
		else
		{
			returnValue = selectedBackupDest.getOptions().createNewFolders();
		}
		return returnValue;
	}

	public void setBackupType(int newBackupType)
	{
		// For example, asking for type 8 while the selected destination is already versioned does
		// nothing and does not call changeToCustom.
		if (newBackupType != getBackupType())
		{
			// changeToCustom runs before the superclass setter, so the main view has already
			// switched to custom by the time the superclass receives the value.
			mvm.changeToCustom();
			super.setBackupType(newBackupType);
		}
	}
	
	public void setCompressed(boolean newState)
	{
		if (newState != isCompressed())
		{
			mvm.changeToCustom();
			super.setCompressed(newState);
		}
	}
	
	public void setCreateNewFolders(boolean inCreateNewFolders)
	{
		if (inCreateNewFolders != getCreateNewFolders())
		{
			mvm.changeToCustom();
			super.setCreateNewFolders(inCreateNewFolders);
		}
	}
	
	public void setIncrementalLevel(int inIncrementalLevel)
	{
		if (inIncrementalLevel != getIncrementalLevel())
		{
			mvm.changeToCustom();
			super.setIncrementalLevel(inIncrementalLevel);
		}
	}
	
	public int getMissingItemsAction()
	{
		LocalFSBackupDest selectedBackupDest = getMVMBackupDestination();
		
		int returnAction;
		if (selectedBackupDest == null)
		{
			returnAction = super.getMissingItemsAction();
		}
		else
		{
			BackupDestOption options = selectedBackupDest.getOptions();
			returnAction = options.getMissingItemAction();
		}
		return returnAction;
	}
	
	public void setMissingItemsAction(int inMissingItemsAction)
	{
		if (inMissingItemsAction != getMissingItemsAction())
		{
			mvm.changeToCustom();
			super.setMissingItemsAction(inMissingItemsAction);
		}
	}
	
	public void setPasswordProtected(boolean newState)
	{
		if (newState != isPasswordProtected())
		{
			mvm.changeToCustom();
			super.setPasswordProtected(newState);
		}
	}
	
	public boolean shouldReadInfo()
	{
		// squelchReadInfo overrides everything; otherwise the answer is whether custom is
		// currently selected in the main view.
		if (mvm.squelchReadInfo)
			return false;
		return mvm.isCustomSelected();
	}
	
	/*
	 * Creating new directories can't be changed when more than one source item is selected;
	 * otherwise the superclass decides.
	 */
	public boolean getCreateNewDirectoriesChangeable()
	{
		if (mvm.getSourceModel().getNumberOfItems() > 1)
			return false;
		return super.getCreateNewDirectoriesChangeable();
	}

}
