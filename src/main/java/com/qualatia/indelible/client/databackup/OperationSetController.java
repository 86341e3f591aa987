/*
 * Keeps an operation-set editor's type buttons, enabled states, description and source/destination
 * selector in step with an OperationSetModel and the shared client preferences. setModel must come
 * first: it registers listeners on model properties and on the EnableFullIncremental preference,
 * then paints the whole view through setFromModel. Later events repaint only the parts they
 * affect. User choices return through typeSelected, which writes the type, incremental level and
 * create-new-folders flag into the model.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.MonitoredProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class OperationSetController
{
    private OperationSetModel   model;
    private OperationSetViewIF    view;
    private MonitoredProperties preferences;
    private PropertyChangeListener preferencesListener;
    
    public OperationSetController(OperationSetViewIF inView)
    {
        view = inView;
    }
    
    /**
     * Attaches a model to the controller
     * @param inModel
     */
    public void setModel(OperationSetModel inModel)
    {
        model = inModel;
        setBackupTypeButtons(model.getBackupType());
		model.addPropertyChangeListener("changed", //$NON-NLS-1$
	                new PropertyChangeListener() 
	                {
	                        public void propertyChange(PropertyChangeEvent evt)
	                        {
	                        	setFromModel();
	                        }
	                });
		model.addPropertyChangeListener("operationSet", //$NON-NLS-1$
                new PropertyChangeListener() 
                {
		    public void propertyChange(PropertyChangeEvent evt)
		    {
			setFromModel();
	            }
	        });
		model.addPropertyChangeListener("backupType", //$NON-NLS-1$
                new PropertyChangeListener() 
                {
		    public void propertyChange(PropertyChangeEvent evt)
		    {
			// The event's new value must be an Integer; it drives both the button selection and
			// which source/destination selector is shown, but not the enabled states.
			int newType = ((Integer) evt.getNewValue()).intValue();
			setBackupTypeButtons(newType);
			showSelector(newType);
		    }
		});
		model.addPropertyChangeListener("incrementalLevel",
				new PropertyChangeListener()
				{

					public void propertyChange(PropertyChangeEvent evt) {
						// A level change repaints as if the type were incremental, so
						// setBackupTypeButtons picks Full for level 0 and Incremental for any
						// other level.
						int newType = BackupDestOption.kIncrementalDest;
						setBackupTypeButtons(newType);
					}

				});
		model.addPropertyChangeListener("backupDestinationType", //$NON-NLS-1$
                new PropertyChangeListener() 
                {
		    public void propertyChange(PropertyChangeEvent evt)
		    {
		    	setEnabledBackupTypes();
		    }
		});
		model.addPropertyChangeListener("editable", //$NON-NLS-1$
                new PropertyChangeListener() 
                {
		    public void propertyChange(PropertyChangeEvent evt)
		    {
		    	disableButtonsIfNotEditable();
		    }
		});
		
		// Preferences are fetched before setFromModel runs, because setEnabledBackupTypes reads
		// them. Each controller adds only one listener to these shared preferences.
		preferences = IndelibleClientPreferences.getProperties();
		
		if (preferencesListener == null)
		{
		preferencesListener = new PropertyChangeListener() 
                {
		    public void propertyChange(PropertyChangeEvent evt)
		    {
		    	setEnabledBackupTypes();
		    }
		};
		// Only this one preference key is watched; toggling it re-runs setEnabledBackupTypes,
		// which may also move the model off the incremental type.
		preferences.addPropertyChangeListener("com.qualatia.indelible.client.EnableFullIncremental", preferencesListener);
		}
		
		setFromModel();
    }

    protected void setEnabledBackupTypes()
    {
		// Only the exact string "Y" enables; an absent key defaults to "N", so Full and
		// Incremental stay hidden until the preference is set.
		boolean enableFullIncrementalItems = preferences.getProperty("com.qualatia.indelible.client.EnableFullIncremental", "N").equals("Y");
		view.showFullAndIncremental(enableFullIncrementalItems);
		// The branches differ only in Synchronize, which is disabled for a CD/DVD destination;
		// every other type is enabled for either destination.
		if (model.getBackupDestType() == BackupDestinationSelectorModel.kCDDVDDestination)
		{
			view.enableClone(true);
			view.enableSimpleCopy(true);
			view.enableFull(true);
			view.enableIncremental(true);
			view.enableVersioned(true);
			view.enableSynchronize(false);
		}
		else
		{
			view.enableClone(true);
			view.enableSimpleCopy(true);
			view.enableFull(true);
			view.enableIncremental(true);
			view.enableVersioned(true);
			view.enableSynchronize(true);
		}
		
		// With Full and Incremental hidden, a model left on the incremental type would have no
		// visible button, so it is switched to simple copy.
		if (enableFullIncrementalItems == false && model.getBackupType() == BackupDestOption.kIncrementalDest)
			model.setBackupType(BackupDestOption.kSimpleCopyDest);
    }
    
    /**
     * Updates the view from the model.
     *
     */
    void setFromModel()
    {
        // Update the form
        // model != null
        view.setLongDescription(model.getLongDescription());
        // Order matters: buttons and selector follow the current type, then setEnabledBackupTypes
        // may change that type, and the editable state is applied last, after all per-type enable
        // calls.
        setBackupTypeButtons(model.getBackupType());
        showSelector(model.getBackupType());
		setEnabledBackupTypes();
		disableButtonsIfNotEditable();
    }
    
    void setBackupTypeButtons(int newType)
    {
		view.setCloneButtonSelected(false);
		view.setSimpleCopyButtonSelected(false);
		view.setIncrementalButtonSelected(false);
		view.setFullButtonSelected(false);
		view.setVersionedButtonSelected(false);
		view.setSynchronizeButtonSelected(false);
		
        // All six buttons were cleared above, so exactly one is selected for a known type and none
        // for any other value; both versioned codes share the Versioned button.
        switch(newType)
        {
        case BackupDestOption.kCloneDest:
			view.setCloneButtonSelected(true);
			break;
        case BackupDestOption.kSimpleCopyDest:
        	view.setSimpleCopyButtonSelected(true);
        	break;
        case BackupDestOption.kVersionedRemovableDest:
        	view.setVersionedButtonSelected(true);
        	break;
        case BackupDestOption.kVersionedDest:
        	view.setVersionedButtonSelected(true);
        	break;
        case BackupDestOption.kIncrementalDest:
        	// Incremental shows as Full at level 0 and as Incremental otherwise; for example,
        	// kIncrementalDest with level 2 selects the Incremental button.
        	if (model.getIncrementalLevel() == 0)
        		view.setFullButtonSelected(true);
        	else
        		view.setIncrementalButtonSelected(true);
        	break;
        case BackupDestOption.kSynchronize:
        	view.setSynchronizeButtonSelected(true);
        	break;
        }
        disableButtonsIfNotEditable();
    }
    
    private void disableButtonsIfNotEditable()
    {
        view.enableBackupTypeButtons(model.isEditable());    	
    }
    
    /**
     * Informs the controller when a backup type is selected.
     * @param newTypeSelected
     */
    public void typeSelected(int newTypeSelected)
    {
		// The level is stored before the type, so when the type change is reported the button
		// repaint reads the new level to choose between Full and Incremental.
		if (newTypeSelected == BackupDestOption.kIncrementalDest)
		{
			model.setIncrementalLevel(view.getIncrementalLevelSelected());
		}
    	if (newTypeSelected == BackupDestOption.kVersionedDest && model.getBackupDestType() == BackupDestinationSelectorModel.kCDDVDDestination)
    	{
    		// On a CD/DVD destination Versioned becomes the removable variant with level 1;
    		// setBackupTypeButtons still shows it under the Versioned button.
    		newTypeSelected = BackupDestOption.kVersionedRemovableDest;
			model.setIncrementalLevel(1);
    	}
    	model.setBackupType(newTypeSelected);
	
        // Uses the possibly remapped type; Full/Incremental and Synchronize leave the
        // create-new-folders flag as it was.
        switch(newTypeSelected)
        {
        case BackupDestOption.kCloneDest:
        	model.setCreateNewFolders(false);
        	break;
        case BackupDestOption.kSimpleCopyDest:
        case BackupDestOption.kVersionedRemovableDest:
        case BackupDestOption.kVersionedDest:
        	model.setCreateNewFolders(true);
        	break;
        }
    }
    
    private void showSelector(int setType)
    {
    	if (setType == BackupDestOption.kSynchronize)
    		view.showSynchronizationSourceDestinationSelector();
    	else
    		view.showBackupSourceDestinationSelector();
    }
}
