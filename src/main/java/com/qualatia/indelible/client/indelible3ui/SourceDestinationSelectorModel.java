package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.DestinationType;
import com.qualatia.util.ClientFile;
import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The destination of a backup set: its type, the destination chosen for each type, and the
 * options (backup type, compression, encryption, new folders, missing items) kept as one
 * BackupDestOption.  A synchronization set keeps its secondary in the synchronize selector.
 */
public class SourceDestinationSelectorModel extends IndelibleChangeModel
{
	private BackupDestinationSelectorController controller;
	protected VolumeDirectorySelectorModel backupVDModel;
	protected VolumeDirectorySelectorModel synchronizeVDModel;
	protected CDDVDDestinationSelectorModel cdModel;
	protected IndelibleBackupServerSelectorModel indelibleFSModel;
	protected IndelibleBackupServerSelectorModel indelibleCloudModel;

	private BackupDestOption options;
	private int incrementalLevel;
	private DestinationType backupDestType = DestinationType.kVolumeDestination;
	private boolean editable;

	public static final String kMissingItemsActionPropertyName = "missingItemsAction";
	public static final String kCreateNewFoldersPropertyName = "createNewFolders";
	public static final String kBackupTypePropertyName = "backupType";
	public static final String kPasswordProtectedPropertyName = "passwordProtected";
	public static final String kCompressedPropertyName = "compressed";
	public static final String kIncrementalLevelPropertyName = "incrementalLevel";
	public static final String kDestinationPropertyName = "destination";
	public static final String kBackupDestinationTypePropertyName = "backupDestinationType";
	public static final String kEditablePropertyName = "editable";

	public SourceDestinationSelectorModel()
	{
		backupVDModel = new VolumeDirectorySelectorModel();
		backupVDModel.addPropertyChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, new IgnoreSourcePropertyChangeAdapter(this)
		{
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				volumeOrDirectorySelected(backupVDModel);
			}
		});
		// Vetoes on the backup selector are re-raised as destination vetoes, so this model's veto
		// listeners can reject a selection.
		backupVDModel.addVetoableChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, new VetoableChangeListener()
		{
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
			{
				fireVetoablePropertyChange(evt.getSource(), kDestinationPropertyName, evt.getOldValue(), evt.getNewValue());
			}
		});
		synchronizeVDModel = new VolumeDirectorySelectorModel();
		synchronizeVDModel.addPropertyChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, new IgnoreSourcePropertyChangeAdapter(this)
		{
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				firePropertyChange(kDestinationPropertyName, false, true);
				setChanged(SourceDestinationSelectorModel.this, true);
			}
		});
		cdModel = new CDDVDDestinationSelectorModel();
		indelibleFSModel = new IndelibleBackupServerSelectorModel(false);
		indelibleCloudModel = new IndelibleBackupServerSelectorModel(true);
		IgnoreSourcePropertyChangeAdapter childChangedListener = new IgnoreSourcePropertyChangeAdapter(this)
		{
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				// Only a change to true is passed on.
				if (cdModel.isChanged() || indelibleFSModel.isChanged() || indelibleCloudModel.isChanged())
					setChanged(evt.getSource(), true);
			}
		};
		cdModel.addPropertyChangeListener(kChangedPropertyName, childChangedListener);
		indelibleFSModel.addPropertyChangeListener(kChangedPropertyName, childChangedListener);
		indelibleCloudModel.addPropertyChangeListener(kChangedPropertyName, childChangedListener);
		options = BackupDest.kSimpleCopyDest;
	}

	public VolumeDirectorySelectorModel getBackupVDModel()
	{
		return backupVDModel;
	}

	public VolumeDirectorySelectorModel getSynchronizeVDModel()
	{
		return synchronizeVDModel;
	}

	public CDDVDDestinationSelectorModel getCDModel()
	{
		return cdModel;
	}

	public IndelibleBackupServerSelectorModel getIndelibleFSModel()
	{
		return indelibleFSModel;
	}

	public IndelibleBackupServerSelectorModel getIndelibleCloudModel()
	{
		return indelibleCloudModel;
	}

	public void setController(BackupDestinationSelectorController newController)
	{
		controller = newController;
	}

	/**
	 * Turning compression on for a clone (type 1) makes it a simple copy (type 2).
	 */
	public void setCompressed(Object source, boolean newState)
	{
		BackupDestOption oldOptions = options;
		int optionVal = options.getOptionVal();
		if (newState)
			optionVal |= BackupDestOption.kCompressedDest;
		else
			optionVal &= ~BackupDestOption.kCompressedDest;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(source, oldOptions);
		if (options.isCompressed() && options.getBackupType() == BackupDestOption.kCloneDest)
			setBackupType(source, BackupDestOption.kSimpleCopyDest);
		setChanged(source, true);
	}

	/**
	 * Turning encryption on for a clone (type 1) makes it a simple copy (type 2).
	 */
	public void setPasswordProtected(Object source, boolean newState)
	{
		BackupDestOption oldOptions = options;
		int optionVal = options.getOptionVal();
		if (newState)
			optionVal |= BackupDestOption.kPasswordProtected;
		else
			optionVal &= ~BackupDestOption.kPasswordProtected;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(source, oldOptions);
		if (options.isPasswordProtected() && options.getBackupType() == BackupDestOption.kCloneDest)
			setBackupType(source, BackupDestOption.kSimpleCopyDest);
		setChanged(source, true);
	}

	/**
	 * Sets the backup type (1 clone, 2 simple copy, 8 versioned, 16 full/incremental, 64
	 * synchronize, 2048 versioned on removable media) and enforces the options it allows.
	 * Versioned is stored as 2048 on a CD/DVD destination and as 8 on any other.
	 */
	public void setBackupType(Object source, int newBackupType)
	{
		switch(newBackupType)
		{
		case BackupDestOption.kSimpleCopyDest:
			break;
		case BackupDestOption.kCloneDest:
			// Encryption and compression are not allowed with this backup type
			setCompressed(source, false);
			setPasswordProtected(source, false);
			break;
		case BackupDestOption.kVersionedDest:
		case BackupDestOption.kVersionedRemovableDest:
			if (backupDestType == DestinationType.kCDDVDDestination)
			{
				newBackupType = BackupDestOption.kVersionedRemovableDest;
				setIncrementalLevel(source, 1);
				setCreateNewFolders(source, false);
			}
			else
				newBackupType = BackupDestOption.kVersionedDest;
			setMissingItemsAction(source, BackupDestOption.kLeaveMissingItems);
			break;
		case BackupDestOption.kIncrementalDest:
			setCreateNewFolders(source, false);
			break;
		case BackupDestOption.kSynchronize:
			setCreateNewFolders(source, false);
			setCompressed(source, false);
			setPasswordProtected(source, false);
			break;
		default:
			throw new IllegalArgumentException(newBackupType + " is not a valid backup type");
		}
		// Only full/incremental and removable versioned keep an incremental level.
		if (newBackupType != BackupDestOption.kIncrementalDest && newBackupType != BackupDestOption.kVersionedRemovableDest)
			incrementalLevel = -1;
		BackupDestOption oldOptions = options;
		int optionVal = options.getOptionVal();
		// 0x85b = 2048|64|16|8|2|1, the backup type bits
		optionVal &= ~0x85b;
		optionVal |= newBackupType;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(source, oldOptions);
		setChanged(source, true);
	}

	/**
	 * A destination chosen inside an earlier backup destination moves up to that destination.
	 * A destination that holds a backup's options may have them read, if the user agrees.
	 */
	private void volumeOrDirectorySelected(VolumeDirectorySelectorModel curVDModel)
	{
		ClientFile destination = curVDModel.getSelectedRoot();
		ClientFile parentDir = checkForDestinationSubDir(destination);
		if (parentDir != null)
		{
			// The "selected" listener calls this method again for that folder.
			try
			{
				curVDModel.setSelected(parentDir);
			}
			catch (PropertyVetoException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
			return;
		}
		if (destination != null)
		{
			try
			{
				LocalFSBackupDest newBackupDest = LocalFSBackupDest.getLocalFSBackupDest(destination);
				if (newBackupDest.hasInfo() && controller != null && controller.askUserShouldReadInfo())
				{
					newBackupDest.readInfo();
					setOptions(this, newBackupDest.getOptions());
				}
			}
			catch (IOException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		firePropertyChange(kDestinationPropertyName, false, true);
		setChanged(this, true);
	}

	/**
	 * Walks up from destination to the nearest ancestor on the same volume that holds a backup
	 * destination's information.  Null when there is none, or destination itself holds it.
	 */
	private ClientFile checkForDestinationSubDir(ClientFile destination)
	{
		ClientFile checkDir = destination;
		try
		{
			while (checkDir != null)
			{
				if (!checkDir.getVolume().equals(destination.getVolume()))
				{
					checkDir = null;
					break;
				}
				LocalFSBackupDest checkDest = LocalFSBackupDest.getLocalFSBackupDest(checkDir);
				if (checkDest.hasInfo())
					break;
				checkDir = checkDir.getParentClientFile();
			}
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			checkDir = null;
		}
		if (checkDir != null && checkDir.equals(destination))
			checkDir = null;
		return checkDir;
	}

	/**
	 * The backup type goes first because setBackupType may clear compression, encryption and
	 * folder bits or force a missing-items action.  The explicit values that follow overwrite
	 * those side effects.
	 */
	public void setOptions(Object source, BackupDestOption newOptions)
	{
		setBackupType(source, newOptions.getBackupType());
		setCompressed(source, newOptions.isCompressed());
		setPasswordProtected(source, newOptions.isPasswordProtected());
		setMissingItemsAction(source, newOptions.getMissingItemAction());
		setCreateNewFolders(source, newOptions.createNewFolders());
	}

	/**
	 * Loads a set's destination; the model counts as unchanged afterwards.
	 */
	public void setBackupDestination(Object source, BackupDest newBackupDest, int inIncrementalLevel)
	{
		if (newBackupDest instanceof LocalCDDVDBackupDest)
		{
			setBackupDestType(source, DestinationType.kCDDVDDestination);
			setOptions(source, newBackupDest.getOptions());
			cdModel.setDestination(source, (LocalCDDVDBackupDest)newBackupDest);
		}
		else if (newBackupDest instanceof LocalFSBackupDest)
		{
			setBackupDestType(source, DestinationType.kVolumeDestination);
			setOptions(source, newBackupDest.getOptions());
			try
			{
				// A synchronize destination goes into synchronizeVDModel and every other kind into
				// backupVDModel, matching what getBackupDestination reads.
				if (newBackupDest.getOptions().isSynchronize())
					synchronizeVDModel.setSelected(this, ((LocalFSBackupDest)newBackupDest).getRoot());
				else
					backupVDModel.setSelected(this, ((LocalFSBackupDest)newBackupDest).getRoot());
			}
			catch (PropertyVetoException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Got property veto setting destination"), e);
			}
			firePropertyChange(source, kDestinationPropertyName, false, true);
		}
		if (newBackupDest.getOptions().isIncremental() || newBackupDest.getOptions().getBackupType() == BackupDestOption.kVersionedRemovableDest)
			setIncrementalLevel(source, inIncrementalLevel);
		setChanged(source, false);
	}

	/**
	 * The destination the choices describe, with the options; null when none is chosen for the
	 * destination type (a server or cloud volume cannot be backed up to from here).
	 */
	public LocalBackupDest getBackupDestination()
	{
		LocalBackupDest returnDest = null;
		if (getBackupType() == BackupDestOption.kSynchronize)
		{
			ClientFile destinationDir = synchronizeVDModel.getSelectedRoot();
			if (destinationDir == null)
				return null;
			returnDest = LocalFSBackupDest.getLocalFSBackupDest(destinationDir);
		}
		else
		{
			switch(backupDestType)
			{
			case kVolumeDestination:
				ClientFile destinationDir = backupVDModel.getSelectedRoot();
				if (destinationDir == null)
					return null;
				returnDest = LocalFSBackupDest.getLocalFSBackupDest(destinationDir);
				break;
			case kCDDVDDestination:
				returnDest = cdModel.getDestination();
				break;
			default:
				return null;
			}
		}
		returnDest.setOptions(new BackupDestOption [] {options});
		return returnDest;
	}

	/**
	 * Whether the destination is chosen: a folder or volume, or for CD/DVD the options.  A server
	 * or cloud volume cannot be backed up to from here.
	 */
	public boolean isDestinationSelected()
	{
		if (getBackupType() == BackupDestOption.kSynchronize)
			return synchronizeVDModel.isSelected();
		switch(backupDestType)
		{
		case kVolumeDestination:
			return backupVDModel.isSelected();
		case kCDDVDDestination:
			return true;
		default:
			return false;
		}
	}

	public BackupDestOption getBackupOptions()
	{
		return options;
	}

	public boolean isCompressed()
	{
		return options.isCompressed();
	}

	public boolean isPasswordProtected()
	{
		return options.isPasswordProtected();
	}

	public int getBackupType()
	{
		return options.getBackupType();
	}

	public int getIncrementalLevel()
	{
		return incrementalLevel;
	}

	public void setIncrementalLevel(Object source, int inIncrementalLevel)
	{
		int oldIncrementalLevel = incrementalLevel;
		incrementalLevel = inIncrementalLevel;
		firePropertyChange(source, kIncrementalLevelPropertyName, oldIncrementalLevel, incrementalLevel);
		setChanged(source, true);
	}

	public boolean getCreateNewFolders()
	{
		return options.createNewFolders();
	}

	public void setCreateNewFolders(Object source, boolean inCreateNewFolders)
	{
		BackupDestOption oldOptions = options;
		int optionVal = options.getOptionVal();
		if (inCreateNewFolders)
			optionVal |= BackupDestOption.kCreateNewFolders;
		else
			optionVal &= ~BackupDestOption.kCreateNewFolders;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(source, oldOptions);
		setChanged(source, true);
	}

	/**
	 * kLeaveMissingItems, kDeleteMissingItems or kMoveMissingItemsToTrash.
	 */
	public int getMissingItemsAction()
	{
		return options.getMissingItemAction();
	}

	public void setMissingItemsAction(Object source, int inMissingItemsAction)
	{
		if (inMissingItemsAction != BackupDestOption.kLeaveMissingItems &&
				inMissingItemsAction != BackupDestOption.kDeleteMissingItems &&
				inMissingItemsAction != BackupDestOption.kMoveMissingItemsToTrash)
			throw new IllegalArgumentException("setMissingItemsActions must be one of kLeaveMissingItems, kDeleteMissingItems, kMoveMissingItemsToTrash not "+inMissingItemsAction);
		BackupDestOption oldOptions = options;
		int optionVal = options.getOptionVal();
		optionVal &= ~0x700;	// Clear the missing items action bits
		optionVal |= inMissingItemsAction;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(source, oldOptions);
		setChanged(source, true);
	}

	void fireOptionChangeEvents(Object source, BackupDestOption oldOptions)
	{
		firePropertyChange(source, kCompressedPropertyName, oldOptions.isCompressed(), options.isCompressed());
		firePropertyChange(source, kPasswordProtectedPropertyName, oldOptions.isPasswordProtected(), options.isPasswordProtected());
		firePropertyChange(source, kBackupTypePropertyName, oldOptions.getBackupType(), options.getBackupType());
		firePropertyChange(source, kCreateNewFoldersPropertyName, oldOptions.createNewFolders(), options.createNewFolders());
		firePropertyChange(source, kMissingItemsActionPropertyName, oldOptions.getMissingItemAction(), options.getMissingItemAction());
	}

	/**
	 * Full/incremental, synchronize and removable versioned always clear the create-new-folders
	 * bit, so the user is not offered the choice for them.
	 */
	public boolean getCreateNewDirectoriesChangeable()
	{
		if (!editable)
			return false;
		switch(getBackupType())
		{
		case BackupDestOption.kIncrementalDest:
		case BackupDestOption.kSynchronize:
		case BackupDestOption.kVersionedRemovableDest:
			return false;
		default:
			return true;
		}
	}

	public DestinationType getBackupDestType()
	{
		return backupDestType;
	}

	/**
	 * Versioned follows the destination type: 2048 on CD/DVD, 8 elsewhere.
	 */
	public void setBackupDestType(Object source, DestinationType inBackupDestType)
	{
		DestinationType oldBackupDestType = backupDestType;
		backupDestType = inBackupDestType;
		firePropertyChange(source, kBackupDestinationTypePropertyName, oldBackupDestType, backupDestType);
		if (getBackupType() == BackupDestOption.kVersionedDest || getBackupType() == BackupDestOption.kVersionedRemovableDest)
			setBackupType(source, getBackupType());
		setChanged(source, true);
	}

	/**
	 * A new set: no destination, a simple copy that creates new folders and leaves missing items.
	 */
	public void reset()
	{
		try
		{
			backupVDModel.setSelected(this, (ClientFile)null);
			synchronizeVDModel.setSelected(this, (ClientFile)null);
		}
		catch (PropertyVetoException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		cdModel.reset(this);
		indelibleFSModel.reset();
		indelibleCloudModel.reset();
		setBackupDestType(this, DestinationType.kVolumeDestination);
		setOptions(this, new BackupDestOption(BackupDestOption.kSimpleCopyDest | BackupDestOption.kCreateNewFolders | BackupDestOption.kLeaveMissingItems));
		firePropertyChange(kDestinationPropertyName, false, true);
		setChanged(this, false);
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean newEditable)
	{
		boolean oldEditable = editable;
		editable = newEditable;
		backupVDModel.setEditable(editable);
		synchronizeVDModel.setEditable(editable);
		firePropertyChange(this, kEditablePropertyName, oldEditable, editable);
	}
}
