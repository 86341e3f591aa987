/*
 * Keeps a backup destination choice and its option bits, packed in one BackupDestOption, for a
 * destination selector UI. Three sub-models hold separate selections: one for backups on a volume
 * or directory, one for synchronize targets, and one for CD/DVD. Listeners registered in the
 * constructor feed changes from these sub-models back into this model. Each option setter rebuilds
 * options from its int value, fires one property event per option field, and marks the model
 * changed. setBackupType and setBackupDestType keep combinations consistent by calling the other
 * setters. getBackupDestination assembles the final destination from whichever sub-model the
 * current type and destination kind select.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;
import com.qualatia.util.Volume;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;

public class BackupDestinationSelectorModel extends DataBackupChangeModel {
	private BackupDestinationSelectorController controller;
	protected VolumeDirectorySelectorModel backupVDModel;
	protected VolumeDirectorySelectorModel	synchronizeVDModel;
	protected CDDVDDestinationSelectorModel cdModel;

	private BackupDestOption	options;
    /**
     * Kept outside the option bits. setBackupType sets it to -1 for every type except incremental
     * and versioned-removable.
     */
    private int incrementalLevel;
    private boolean alwaysReadInfo;
    private boolean createNewDirectoriesChangeable = true;
    /**
     * Holds kVolumeDestination or kCDDVDDestination and starts at 0, the volume kind.
     */
    private int backupDestType;
    /**
     * Starts false, so getCreateNewDirectoriesChangeable returns false until setEditable(true) is
     * called.
     */
    private boolean editable;
    private boolean correctVersionedType;	// If true, the backup type is adjusted to fit the destination type when the destination type changes
    
    public static final int kVolumeDestination = 0;	// Indicates that the destination for the backup will be a volume or directory
    public static final int kCDDVDDestination = 1;		// Indicates that the destination for the backup will be our CD/DVD editor
    public static final String kCreateNewDirectoriesChangeablePropertyName = "createNewDirectoriesChangeable";
	public static final String kMissingItemsActionPropertyName = "missingItemsAction";
	public static final String kCreateNewFoldersPropertyName = "createNewFolders";
	public static final String kBackupTypePropertyName = "backupType";
	public static final String kPasswordProtectedPropertyName = "passwordProtected";
	public static final String kCompressedPropertyName = "compressed";
	public static final String kIncrementalLevelPropertyName = "incrementalLevel";
	public static final String kDestinationPropertyName = "destination";
	public static final String kBackupDestinationTypePropertyName = "backupDestinationType";
	public static final String kEditablePropertyName = "editable";

    

	/**
	 * Constructor for BackupDestinationSelectorModel.
	 * @param correctVersionedType - If true, the backup type is adjusted to fit the destination type when the destination type changes
	 * 
	 */
	public BackupDestinationSelectorModel(boolean inAlwaysReadInfo, boolean correctVersionedType) 
	{
		this.correctVersionedType = correctVersionedType;
		backupVDModel = new VolumeDirectorySelectorModel();
		// A new selection in the backup volume/directory sub-model re-derives the destination and
		// may re-read options stored there.
		backupVDModel.addPropertyChangeListener("selected", new IgnoreSourcePropertyChangeAdapter(this)
		{
            protected void handlePropertyChange(java.beans.PropertyChangeEvent evt) 
            {
				volumeOrDirectorySelected(false);
            }
        });
	
		// The backup sub-model's selection changes are re-fired as a vetoable "destination"
		// change, so listeners on this model can refuse them. The synchronize sub-model gets no
		// such listener.
		backupVDModel.addVetoableChangeListener("selected", new VetoableChangeListener()
		{
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
			{
				fireVetoablePropertyChange(evt.getSource(), kDestinationPropertyName, evt.getOldValue(), evt.getNewValue());

			}
		});
		
		synchronizeVDModel = new VolumeDirectorySelectorModel();
		synchronizeVDModel.addPropertyChangeListener("selected", new IgnoreSourcePropertyChangeAdapter(this)
		{
            protected void handlePropertyChange(java.beans.PropertyChangeEvent evt) 
            {
				volumeOrDirectorySelected(true);
            }
        });
		cdModel = new CDDVDDestinationSelectorModel();
		cdModel.addPropertyChangeListener("changed", new IgnoreSourcePropertyChangeAdapter(this)
		{
            protected void handlePropertyChange(java.beans.PropertyChangeEvent evt) 
            {
            	// The model is marked changed only when the CD/DVD sub-model itself reports a
            	// change.
            	if (cdModel.isChanged())
            		setChanged(evt.getSource(), true);
            }
        });
        // Until setOptions or reset runs, the options hold the simple-copy defaults.
        options = BackupDest.kSimpleCopyDest;
        this.alwaysReadInfo = inAlwaysReadInfo;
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
		
	public void setController(BackupDestinationSelectorController newController)
	{
		controller = newController;
	}
	
	/**
	 * Specifies whether to compress the backup of not.
	 * @param newState true = the backup is compressed
	 */
	public void setCompressed(boolean newState)
	{
		setCompressed(this, newState);
	}
	
	/**
	 * Clone backups do not allow compression. Turning compression on while the type is clone
	 * therefore switches the type to simple copy. Turning it off never changes the type, so
	 * setBackupType(kCloneDest) calling this with false cannot loop back.
	 */
	public void setCompressed(Object source, boolean newState)
	{
		BackupDestOption	oldOptions = options;
		
		int	optionVal = options.getOptionVal();
		if (newState)
			optionVal |= BackupDestOption.kCompressedDest;
		else
			optionVal &= ~BackupDestOption.kCompressedDest;
		
		options = new BackupDestOption(optionVal);
        
        fireOptionChangeEvents(oldOptions, options);
        if (options.isCompressed() && options.getBackupType() == BackupDestOption.kCloneDest)
        	setBackupType(BackupDestOption.kSimpleCopyDest);
		setChanged(source, true);
	}
	/**
	 * Specifies whether to password protect the backup of not.
	 * @param newState true = the backup is password protected
	 */
	public void setPasswordProtected(boolean newState)
	{
		setPasswordProtected(this, newState);
	}
	
	/**
	 * Works like setCompressed: enabling protection on a clone backup downgrades it to simple
	 * copy.
	 */
	public void setPasswordProtected(Object source, boolean newState)
	{
		BackupDestOption	oldOptions = options;

		int	optionVal = options.getOptionVal();
		if (newState)
			optionVal |= BackupDestOption.kPasswordProtected;
		else
			optionVal &= ~BackupDestOption.kPasswordProtected;
		
		options = new BackupDestOption(optionVal);
		
		fireOptionChangeEvents(oldOptions, options);
        if (options.isPasswordProtected() && options.getBackupType() == BackupDestOption.kCloneDest)
        	setBackupType(source, BackupDestOption.kSimpleCopyDest);
		setChanged(source, true);
	}
	
	/**
	 * Sets the backup type.  May call one or more of the following methods in order to enforce valid options:
	 * setCompressed, setPasswordProtected, setCreateNewFolders, setMissingItemsAction, setIncrementalLevel
	 * @param newBackupType
	 */
	public void setBackupType(int newBackupType)
	{
		setBackupType(this, newBackupType);
	}
	
	/**
	 * Side-effect setters run before the type bits are written. For example, kVersionedDest with
	 * correctVersionedType set and a CD/DVD destination becomes kVersionedRemovableDest, with
	 * missing items left in place. Because the substituted type is checked below, incrementalLevel
	 * is not then cleared to -1. Any value without a case throws IllegalArgumentException before
	 * options are touched.
	 */
	public void setBackupType(Object source, int newBackupType)
	{
		switch(newBackupType)
		{
		case BackupDestOption.kSimpleCopyDest:
			break;
		case BackupDestOption.kCloneDest:
			// Password protection and compression are not allowed with this backup type
			setCompressed(source, false);
			setPasswordProtected(source, false);
			break;
		case BackupDestOption.kVersionedDest:
			if (correctVersionedType && backupDestType == kCDDVDDestination)
				newBackupType = BackupDestOption.kVersionedRemovableDest;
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
		case BackupDestOption.kVersionedRemovableDest:
			if (correctVersionedType && backupDestType == kVolumeDestination)
				newBackupType = BackupDestOption.kVersionedDest;
			setMissingItemsAction(source, BackupDestOption.kLeaveMissingItems);
			// This call omits source, so the level event carries this model as its source.
			setIncrementalLevel(1);
			break;
		default:
			throw new IllegalArgumentException(newBackupType + " is not a valid backup type");
		}
		// The substituted type is tested here, not the requested one.
		if (newBackupType != BackupDestOption.kIncrementalDest && newBackupType != BackupDestOption.kVersionedRemovableDest)
			incrementalLevel = -1;
		
		BackupDestOption	oldOptions = options;

		int	optionVal = options.getOptionVal();
		optionVal &= ~0x85b;	// Clear ALL the backup type bits
		optionVal |= newBackupType;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(oldOptions, options);
		setChanged(source, true);
	}
	
	/**
	 * The destination is the selected directory if there is one, else the selected volume's root,
	 * else null. If an ancestor on the same volume already holds backup info, that ancestor is
	 * selected instead and this call stops. If the destination itself has info, the stored options
	 * are applied when alwaysReadInfo is set or the user agrees. If it has none and alwaysReadInfo
	 * is set, the options are reset to clone.
	 */
	private void volumeOrDirectorySelected(boolean synchronizeSource)
	{
		VolumeDirectorySelectorModel curVDModel;
		if (synchronizeSource)
			curVDModel = synchronizeVDModel;
		else
			curVDModel = backupVDModel;
		
		ClientFile destination;
		if (curVDModel.getSelectedDirectory() != null)
			destination = curVDModel.getSelectedDirectory();
		else
		{
			Volume selectedVolume;
			if ((selectedVolume = curVDModel.getSelectedVolume()) == null)
				destination = null;
			else
				destination = selectedVolume.getRoot();
		}
		
		// OK, now destination is the volume or directory.  But what does setting the destination actually mean?	First let's check
		// to see if there's a backup in the destination's parent
		
		ClientFile parentDir = checkForDestinationSubDir(destination);
		if (parentDir != null)
		{
			try 
			{
				// Selecting the ancestor fires "selected" and re-enters this method with the
				// ancestor as destination. There checkForDestinationSubDir stops at the ancestor
				// itself and returns null, so the normal path runs once.
				curVDModel.setSelected(parentDir);
			} catch (PropertyVetoException e) 
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
			// The PropertyChange event will recursively call this function so we don't need to wory about resetting the values when we
			// fail the parental test
			return;
		}
		
		LocalFSBackupDest	newBackupDest = null;
		if (destination != null)
		{
			try
			{
				newBackupDest = LocalFSBackupDest.getLocalFSBackupDest(destination);
				try
				{
					if (shouldReadInfo() && newBackupDest.hasInfo())
					{
						// controller is consulted only when alwaysReadInfo is false, so it must be
						// set before a selection with stored info reaches this point.
						if (alwaysReadInfo || controller.askUserShouldReadInfo() == true)
						{
							newBackupDest.readInfo();
							setOptions(newBackupDest.getOptions());
						}
					}
					else
					{
						if (alwaysReadInfo)
						{
							newBackupDest.resetOptions();
							newBackupDest.setOptions(new BackupDestOption [] {BackupDest.kCloneDest});
							setOptions(newBackupDest.getOptions());
						}
					}
				}
				catch (IOException e)
				{
					// Info that cannot be read falls back to the destination's reset options
					// instead of keeping stale ones.
					newBackupDest.resetOptions();
					setOptions(newBackupDest.getOptions());
				}
			}
			catch (InternalError e)
			{
				// There is no backup at the location so don't do anything

			}
		}
		// The event and changed flag are still fired when destination is null or no backup could
		// be built, so listeners see a cleared selection as well.
		firePropertyChange(kDestinationPropertyName, false, true);
		setChanged(this, true);
	}
	
	/**
	 * Walks upward from destination, staying on its volume, and stops at the first directory that
	 * has backup info. It returns that directory only if it is a proper ancestor. For example,
	 * choosing a folder inside a folder that holds backup info returns the outer folder. A
	 * destination that has info itself, a null destination, or an IOException gives null.
	 */
	private ClientFile checkForDestinationSubDir(ClientFile destination)
	{
		ClientFile	checkDir = destination;
		
		try
		{
			while (checkDir != null)
			{
				if (!checkDir.getVolume().equals(destination.getVolume()))	// Make sure we're not running off the top
				{
					checkDir = null;
					break;
				}
				LocalFSBackupDest checkDest = LocalFSBackupDest.getLocalFSBackupDest(checkDir);
				if (checkDest.hasInfo())
				{
					break;
				}
				checkDir = checkDir.getParentClientFile();
			}
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			checkDir = null;
		}
		if (checkDir != null && checkDir.equals(destination))	// We don't ever want to return ourselves
			checkDir = null;
		return checkDir;
	}
	
	public void setOptions(BackupDestOption newOptions)
	{
		setOptions(this, newOptions);
	}
	
	/**
	 * The type is set first so that its forced side effects are then overwritten by the explicit
	 * values. If the incoming options are clone plus compressed, setCompressed(true) switches the
	 * type to simple copy.
	 */
	public void setOptions(Object source, BackupDestOption newOptions)
	{
		setBackupType(source, newOptions.getBackupType());
		setCompressed(source, newOptions.isCompressed());
		setPasswordProtected(source, newOptions.isPasswordProtected());
		setMissingItemsAction(source, newOptions.getMissingItemAction());
		setCreateNewFolders(source, newOptions.createNewFolders());
	}
	
	public void setBackupDestination(LocalFSBackupDest newBackupDest, int inIncrementalLevel)
	{
		setBackupDestination(this, newBackupDest, inIncrementalLevel);
	}
	
	/**
	 * The options are applied first, and the level only for incremental options. Then the root is
	 * selected in the synchronize or backup sub-model, depending on the type. The final
	 * setChanged(false) leaves a freshly loaded destination unmodified, even though every setter
	 * above marked it changed.
	 */
	public void setBackupDestination(Object source, LocalFSBackupDest newBackupDest, int inIncrementalLevel)
	{
		setOptions(source, newBackupDest.getOptions());
		if (newBackupDest.getOptions().isIncremental())
			setIncrementalLevel(source, inIncrementalLevel);
	    try 
	    {
	    	if (newBackupDest.getOptions().isSynchronize())
	    		synchronizeVDModel.setSelected(this, newBackupDest.getRoot());
	    	else
	    		backupVDModel.setSelected(this, newBackupDest.getRoot());
			firePropertyChange(source, kDestinationPropertyName, false, true);
		} catch (PropertyVetoException e) 
		{
			Logger.getLogger(getClass()).error("Got property veto setting destination", e);
		}
		setChanged(source, false);
	}

	public void setBackupDestination(LocalCDDVDBackupDest newBackupDest, int inIncrementalLevel)
	{
		setBackupDestination(this, newBackupDest, inIncrementalLevel);
	}
	

	public void setBackupDestination(Object source, LocalCDDVDBackupDest newBackupDest, int inIncrementalLevel)
	{
		setOptions(source, newBackupDest.getOptions());
		if (newBackupDest.getOptions().isIncremental())
			setIncrementalLevel(inIncrementalLevel);
		cdModel.setDestination(source, newBackupDest);
		
		setChanged(source, false);
	}

	/**
	 * A synchronize type always reads the synchronize sub-model, whatever backupDestType says.
	 * Otherwise backupDestType chooses the volume or CD/DVD source. Volume-based results are null
	 * when neither a directory nor a volume is selected. Every returned destination gets the
	 * current options as its single option set.
	 */
	public LocalBackupDest getBackupDestination()
	{
		LocalBackupDest returnDest = null;
		
		if (getBackupType() == BackupDestOption.kSynchronize)
		{
			ClientFile destinationDir = synchronizeVDModel.getSelectedDirectory();
			if (destinationDir == null)
			{
				Volume destinationVolume = synchronizeVDModel.getSelectedVolume();
				if (destinationVolume == null)
					return null;
				
				destinationDir = destinationVolume.getRoot();
			}

			returnDest = LocalFSBackupDest.getLocalFSBackupDest(destinationDir);
			returnDest.setOptions(new BackupDestOption [] {options});
			
		}
		else
		{	
			switch(backupDestType)
			{
			case kVolumeDestination:
				ClientFile destinationDir = backupVDModel.getSelectedDirectory();
				if (destinationDir == null)
				{
					Volume destinationVolume = backupVDModel.getSelectedVolume();
					if (destinationVolume == null)
						return null;
					
					destinationDir = destinationVolume.getRoot();
				}

				returnDest = LocalFSBackupDest.getLocalFSBackupDest(destinationDir);
				returnDest.setOptions(new BackupDestOption [] {options});
				break;
			case kCDDVDDestination:
				returnDest = cdModel.getDestination();
				returnDest.setOptions(new BackupDestOption [] {options});
				break;
			}
			
		}
		
		return returnDest;
	}

	/**
	 * @return Returns the options.
	 */
	public BackupDestOption getBackupOptions() {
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
	
    /**
     * @return Returns the incrementalLevel.
     */
    public int getIncrementalLevel() 
    {
        return incrementalLevel;
    }
    /**
     * @param inIncrementalLevel The incrementalLevel to set.
     */
    public void setIncrementalLevel(int inIncrementalLevel) 
    {
    	setIncrementalLevel(this, inIncrementalLevel);
    }
    
    /**
     * This fires an event but, unlike the option setters, does not mark the model changed.
     */
    public void setIncrementalLevel(Object source, int inIncrementalLevel) 
    {
    	int oldIncrementalLevel = incrementalLevel;
        incrementalLevel = inIncrementalLevel;
        firePropertyChange(source, kIncrementalLevelPropertyName, oldIncrementalLevel, incrementalLevel);
    }
    
	public boolean getCreateNewFolders()
	{
		return options.createNewFolders();
	}

	public void setCreateNewFolders(boolean inCreateNewFolders)
	{
		setCreateNewFolders(this, inCreateNewFolders);
	}
	
	public void setCreateNewFolders(Object source, boolean inCreateNewFolders)
	{
		BackupDestOption	oldOptions = options;
		
		int	optionVal = options.getOptionVal();
		if (inCreateNewFolders)
			optionVal |= BackupDestOption.kCreateNewFolders;
		else
			optionVal &= ~BackupDestOption.kCreateNewFolders;

		options = new BackupDestOption(optionVal);
		
		fireOptionChangeEvents(oldOptions, options);
		setChanged(source, true);
	}
	
	public int getMissingItemsAction()
	{
		int	optionVal = options.getOptionVal();
		optionVal &= 0x700;	// Missing items action bits
		return optionVal;
	}
	
	public void setMissingItemsAction(int inMissingItemsAction)
	{
		setMissingItemsAction(this, inMissingItemsAction);
	}
	
	/**
	 * Only the three named actions are accepted; anything else throws before options change.
	 */
	public void setMissingItemsAction(Object source, int inMissingItemsAction)
	{
		BackupDestOption	oldOptions = options;

		if (inMissingItemsAction != BackupDestOption.kLeaveMissingItems &&
				inMissingItemsAction != BackupDestOption.kDeleteMissingItems &&
				inMissingItemsAction != BackupDestOption.kMoveMissingItemsToTrash)
			throw new IllegalArgumentException ("setMissingItemsActions must be one of kLeaveMissingItems, kDeleteMissingItems, kMoveMissingItemsToTrash not "+inMissingItemsAction);
		int	optionVal = options.getOptionVal();
		optionVal &= ~0x700;	// Clear the missing items action bits
		optionVal |= inMissingItemsAction;
		options = new BackupDestOption(optionVal);
		fireOptionChangeEvents(oldOptions, options);
		setChanged(source, true);
		
	}
	
	/**
	 * Returns true, so volumeOrDirectorySelected checks for stored info unless a subclass in this
	 * package overrides this.
	 */
	boolean shouldReadInfo()
	{
		return true;
	}
	
	/**
	 * The new values are read from the options field, and each caller assigns options before
	 * calling.
	 */
	void fireOptionChangeEvents(BackupDestOption oldOptions, BackupDestOption newOptions)
	{
		firePropertyChange(kCompressedPropertyName, oldOptions.isCompressed(), options.isCompressed());
        firePropertyChange(kPasswordProtectedPropertyName, oldOptions.isPasswordProtected(), options.isPasswordProtected());
        firePropertyChange(kBackupTypePropertyName, oldOptions.getBackupType(), options.getBackupType());
        firePropertyChange(kCreateNewFoldersPropertyName, oldOptions.createNewFolders(), options.createNewFolders());
        firePropertyChange(kMissingItemsActionPropertyName, oldOptions.getMissingItemAction(), options.getMissingItemAction());
        // This always fires false to true, so listeners re-query getCreateNewDirectoriesChangeable
        // after every option change.
        firePropertyChange(kCreateNewDirectoriesChangeablePropertyName, false, true);
	}
	
	/**
	 * Returns false for the incremental and synchronize types, which setBackupType forces to not
	 * create new folders, and for versioned-removable. Unknown types return true.
	 */
	public boolean getCreateNewDirectoriesChangeable()
	{
		if (!editable)
			return false;
		switch(getBackupType())
		{
		case BackupDestOption.kCloneDest:
			return true;
		case BackupDestOption.kSimpleCopyDest:
			return true;
		case BackupDestOption.kVersionedDest:
			return true;
		case BackupDestOption.kIncrementalDest:
			return false;
		case BackupDestOption.kSynchronize:
			return false;
		case BackupDestOption.kVersionedRemovableDest:
			return false;
		default:
			return true;
		}
	}

	/**
	 * @return Returns the backupDestType.
	 */
	public int getBackupDestType() {
		return backupDestType;
	}

	/**
	 * @param inBackupDestType The backupDestType to set.
	 */
	public void setBackupDestType(int inBackupDestType) throws PropertyVetoException 
	{
		setBackupDestType(this, inBackupDestType); 
	}

	/**
	 * @param inBackupDestType The backupDestType to set.
	 */
	public void setBackupDestType(Object source, int inBackupDestType) 
	{
		int oldBackupDestType = backupDestType;
		backupDestType = inBackupDestType;
		firePropertyChange(source, kBackupDestinationTypePropertyName, oldBackupDestType, backupDestType);
		if (inBackupDestType == kCDDVDDestination && getBackupType() == BackupDestOption.kVersionedDest)
		{
			setBackupType(source, BackupDestOption.kVersionedRemovableDest);
			setIncrementalLevel(1);
		}
		if (inBackupDestType == kVolumeDestination && getBackupType() == BackupDestOption.kVersionedRemovableDest)
			setBackupType(source, BackupDestOption.kVersionedDest);
	}

	/**
	 * All three sub-models are cleared and the kind is set to volume, then a fixed option value is
	 * applied. The options are still applied if a PropertyVetoException interrupts the clearing.
	 */
	public void reset() {
		try {
			backupVDModel.setSelected((ClientFile)null);
			synchronizeVDModel.setSelected((ClientFile)null);
			cdModel.reset(this);
			setBackupDestType(this, kVolumeDestination);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
		setOptions(new BackupDestOption(386));		
	}

	/**
	 * @return Returns the editable.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param newEditable The editable to set.
	 */
	public void setEditable(boolean newEditable) {
		// Editability goes to both volume/directory sub-models but not to the CD/DVD one.
		boolean oldEditable = editable;
		editable = newEditable;
		backupVDModel.setEditable(editable);
		synchronizeVDModel.setEditable(editable);
		firePropertyChange(this, kEditablePropertyName, oldEditable, editable);
	}

}
