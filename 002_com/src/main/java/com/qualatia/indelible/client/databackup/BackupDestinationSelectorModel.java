/*
 * Keeps the chosen backup destination and its options, stored as one immutable BackupDestOption
 * bit set that every setter replaces and then announces through fireOptionChangeEvents. When the
 * volume/directory selector reports a selection, propertyChange builds a LocalFSBackupDest for the
 * chosen directory or volume root and may load its stored options. The setters keep the options
 * consistent: type 1 cannot be compressed or password protected, and types 16 and 64 clear create
 * new folders. getBackupDestination turns the current selection and options back into a
 * destination.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

public class BackupDestinationSelectorModel extends DataBackupChangeModel implements 
	 PropertyChangeListener
{
	BackupDestinationSelectorController controller;
	VolumeDirectorySelectorModel vdModel;
	/**
	 * Option bits: 4 compressed, 0x20 password protected, 0x80 create new folders, 0x700
	 * missing-items action, and the backup type bits 1, 2, 8, 16 and 64, which sum to the mask
	 * 0x5b.
	 */
	BackupDestOption options;
	boolean ignoreEvents = false;
	/**
	 * Reset to -1 whenever a type other than 16 is set; only setIncrementalLevel fires a change
	 * for it.
	 */
	int incrementalLevel;
	boolean alwaysReadInfo;
	boolean createNewDirectoriesChangeable = true;
	
    /**
     * @param inAlwaysReadInfo
     */
    public BackupDestinationSelectorModel(boolean inAlwaysReadInfo)
    {
        vdModel = new VolumeDirectorySelectorModel();
		// Listening to its own selector is what makes a new selection reach propertyChange.
		vdModel.addPropertyChangeListener(this);
		options = BackupDest.kSimpleCopyDest;
		alwaysReadInfo = inAlwaysReadInfo;
    }

	public VolumeDirectorySelectorModel getVDModel()
	{
		return vdModel;
	}
	
	public void setController(BackupDestinationSelectorController newController)
	{
		this.controller = newController;
	}
	
	/**
	 * Turning compression on while the type is 1 moves the type to 2, since type 1 allows neither
	 * flag; e.g. bits 0x101 become 0x105, then 0x106.
	 */
	public void setCompressed(boolean newState)
	{
		BackupDestOption oldOptions = options;
		int optionVal = options.getOptionVal();
		if (newState)
			optionVal |= 4;
		else
			optionVal &= ~4;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(oldOptions, options);
		if (options.isCompressed() && options.getBackupType() == 1)
		{
			setBackupType(2);
		}
	}
	
	/**
	 * Same rule as setCompressed, for bit 0x20.
	 */
	public void setPasswordProtected(boolean newState)
	{
		BackupDestOption oldOptions = options;
		int optionVal = options.getOptionVal();
		if (newState)
			optionVal |= 0x20;
		else
			optionVal &= ~0x20;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(oldOptions, options);
		if (options.isPasswordProtected() && options.getBackupType() == 1)
		{
			setBackupType(2);
		}
	}
	
	/**
	 * Validates first, so an invalid type throws before anything changes; then clears the flags
	 * the type forbids (each setter fires its own events) and replaces all type bits with the new
	 * one.
	 */
	public void setBackupType(int newBackupType)
	{
		switch (newBackupType)
		{
		case 2:
		case 8:
			break;
		case 64:
			setCreateNewFolders(false);
			setCompressed(false);
			setPasswordProtected(false);
			break;
		case 1:
			setCompressed(false);
			setPasswordProtected(false);
			break;
		case 16:
			setCreateNewFolders(false);
			break;
		default:
			throw new IllegalArgumentException(newBackupType+" is not a valid backup type");
		}
		
		if (newBackupType != 16)
		{
			incrementalLevel = -1;
		}
		BackupDestOption oldOptions = options;
		int optionVal = options.getOptionVal();
		// Clear all backup type bits before setting the new one
		optionVal &= ~0x5b;
		optionVal |= newBackupType;
		
		options = new BackupDestOption(optionVal);

		fireOptionChangeEvents(oldOptions, options);
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (!ignoreEvents && evt.getPropertyName().equals("selected"))
		{
			ClientFile destination;
			// A selected directory wins over the selected volume; with only a volume, its root is
			// used.
			if (vdModel.getSelectedDirectory() != null)
				destination = vdModel.getSelectedDirectory();
			else
			{
				Volume selectedVolume = vdModel.getSelectedVolume();
				if (selectedVolume == null)
					destination = null;
				else
					destination = selectedVolume.getRoot();
			}
			
			LocalFSBackupDest newBackupDest = null;
			if (destination != null)
			{
				try {
					newBackupDest = LocalFSBackupDest.getLocalFSBackupDest(destination);
					try {
						// Unless alwaysReadInfo is true, controller is asked and must already be
						// set.
						if (shouldReadInfo() && newBackupDest.hasInfo())
						{
							if (alwaysReadInfo || controller.askUserShouldReadInfo())
							{
								newBackupDest.readInfo();
								setOptions(newBackupDest.getOptions());
							}
						}
						else
						{
							// Without stored info, defaults are applied only when alwaysReadInfo
							// is set; otherwise the current options stay.
							if (alwaysReadInfo)
							{
								newBackupDest.resetOptions();
								setOptions(newBackupDest.getOptions());
							}
						}
					} catch (IOException e) {
						newBackupDest.resetOptions();
						setOptions(newBackupDest.getOptions());
					}
				}
				catch (InternalError e)
				{
				}
			}
			// Fired for every handled selection, also when nothing is selected or reading failed.
			firePropertyChange("destination", false, true);
		}
	}
	
	/**
	 * The type is applied first so the flags set afterwards override what it forced; if several
	 * type flags are set, the last one wins, and a compressed type 1 ends as type 2.
	 * setMissingItemsAction throws unless the stored action is 256, 512 or 1024.
	 */
	public void setOptions(BackupDestOption newOptions)
	{
		if (newOptions.isClone())
			setBackupType(1);
		if (newOptions.isSimpleCopy())
			setBackupType(2);
		if (newOptions.isIncremental())
			setBackupType(16);
		if (newOptions.isVersioned())
			setBackupType(8);
		if (newOptions.isSynchronize())
			setBackupType(64);
		setCompressed(newOptions.isCompressed());
		setPasswordProtected(newOptions.isPasswordProtected());
		setMissingItemsAction(newOptions.getMissingItemAction());
		setCreateNewFolders(newOptions.createNewFolders());
	}
	
	public void setBackupDestination(LocalFSBackupDest newBackupDest, int inIncrementalLevel)
	{
		setOptions(newBackupDest.getOptions());
		// setBackupType has reset the level to -1 for other types, so it is only restored here for
		// incremental destinations.
		if (newBackupDest.getOptions().isIncremental())
		{
			setIncrementalLevel(inIncrementalLevel);
		}
		vdModel.setSelected(newBackupDest.getRoot());
	}
	
	/**
	 * Null when neither a directory nor a volume is selected; otherwise carries the current
	 * options as a one-element array.
	 */
	public LocalFSBackupDest getBackupDestination()
	{
	    ClientFile destinationDir = vdModel.getSelectedDirectory();
		if (destinationDir == null)
		{
		    Volume destinationVolume = vdModel.getSelectedVolume();
			if (destinationVolume == null)
				return null;
			destinationDir = destinationVolume.getRoot();
		}
		LocalFSBackupDest returnDest = LocalFSBackupDest.getLocalFSBackupDest(destinationDir);
		returnDest.setOptions(new BackupDestOption[]{options});
		return returnDest;
	}

    /**
     * @return  the compressed
     */
    public boolean isCompressed()
    {
        return options.isCompressed();
    }

    /**
     * @return  the passwordProtected
     */
    public boolean isPasswordProtected()
    {
        return options.isPasswordProtected();
    }

    /**
     * @return  the backupType
     */
    public int getBackupType()
    {
        return options.getBackupType();
    }

    /**
     * @return  the incrementalLevel
     */
    public int getIncrementalLevel()
    {
        return incrementalLevel;
    }
    
	/**
	 * @param inIncrementalLevel  the incrementalLevel
	 */
	public void setIncrementalLevel(int inIncrementalLevel)
	{
		int oldIncrementalLevel = incrementalLevel;
		incrementalLevel = inIncrementalLevel;
		firePropertyChange("incrementalLevel", oldIncrementalLevel, incrementalLevel);
	}
    
    public void setValidateDestination(ValidateDestinationIF inController)
    {
    	vdModel.setValidateDestination(inController);
    	validateOptionsController = inController;
    }

	public boolean getCreateNewFolders()
	{
		return options.createNewFolders();
	}
	
	public void setCreateNewFolders(boolean inCreateNewFolders)
	{
		BackupDestOption oldOptions = options;
		int optionVal = options.getOptionVal();
		if (inCreateNewFolders)
			optionVal |= 0x80;
		else
			optionVal &= ~0x80;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(oldOptions, options);
	}
	
	/**
	 * Returns the masked bits, so a valid action is 256, 512 or 1024.
	 */
	public int getMissingItemsAction()
	{
		int optionVal = options.getOptionVal();
		// Keep only the missing items action bits
		optionVal &= 0x700;
		return optionVal;
	}
	
	public void setMissingItemsAction(int inMissingItemsAction)
	{
		BackupDestOption oldOptions = options;
		switch (inMissingItemsAction)
		{
		case 256:
		case 512:
		case 1024:
			break;
		default:
			throw new IllegalArgumentException("setMissingItemsActions must be one of kLeaveMissingItems, kDeleteMissingItems, kMoveMissingItemsToTrash");
		}
		int optionVal = options.getOptionVal();
		optionVal &= ~0x700;
		optionVal |= inMissingItemsAction;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(oldOptions, options);
	}

	/**
	 * Always true here; package-private, so a subclass in the package may override it to skip
	 * reading stored info.
	 */
	boolean shouldReadInfo()
	{
		return true;
	}
	
	ValidateDestinationIF validateOptionsController;
	
	/**
	 * Reads the new values from the options field, not the parameter. The last event always passes
	 * false then true, so listeners should call getCreateNewDirectoriesChangeable for the real
	 * value.
	 */
	void fireOptionChangeEvents(BackupDestOption oldOptions, BackupDestOption newOptions)
	{
		firePropertyChange("compressed", oldOptions.isCompressed(), options.isCompressed());
		firePropertyChange("passwordProtected", oldOptions.isPasswordProtected(), options.isPasswordProtected());
		firePropertyChange("backupType", oldOptions.getBackupType(), options.getBackupType());
		firePropertyChange("createNewFolders", oldOptions.createNewFolders(), options.createNewFolders());
		firePropertyChange("missingItemsAction", oldOptions.getMissingItemAction(), options.getMissingItemAction());
		firePropertyChange("createNewDirectoriesChangeable", false, true);
	}
	
	/**
	 * False only for types 16 and 64, the types for which setBackupType clears create new folders.
	 */
	public boolean getCreateNewDirectoriesChangeable()
	{
		switch (getBackupType())
		{
		case 2:
			return true;
		case 16:
			return false;
		case 64:
			return false;
		case 8:
			return true;
		case 1:
			return true;
			default:
				return true;
		}
	}
}
