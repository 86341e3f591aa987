/*
 * Drives the predefined-set selector dialog. setModel loads set info, the default destination root
 * and the Add button state, and reloads them on the model's "changed" event. A selection change
 * passes the indices to the model, refreshes Add and shows a description. Add saves the selected
 * sets and dismisses with true; Cancel dismisses with false.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PredefinedSetsSelectorController
{
    private PredefinedSetsSelectorDialogIF view;
    private PredefinedSetsSelectorModel model;
    
    public PredefinedSetsSelectorController(PredefinedSetsSelectorDialogIF view)
    {
        this.view = view;
    }
    
    public void reset()
    {
    	
    }
    
    public void setModel(PredefinedSetsSelectorModel model)
    {
		this.model = model;
		model.addPropertyChangeListener("changed", //$NON-NLS-1$
				new PropertyChangeListener() 
				{
						public void propertyChange(PropertyChangeEvent evt)
						{
							loadSetNames();
						}
				});
		loadSetNames();
    }
    
    void loadSetNames()
    {
    	PredefinedOperationSetInfo predefinedSetNames[] = model.getPredefinedSetNames();
		view.setPredefinedSetInfo(predefinedSetNames);
		view.setDefaultDestinationClientFile(model.getDefaultDestinationRoot());
		view.enableAddButton(model.canAddSelectedSetToBackups());
    }
    
    public void addButtonPressed()
    {
    	view.enableAddButton(false);
    	model.addSelectedPredefinedSets();
		view.dismiss(true);
    }
    
    public void cancelButtonPressed()
    {
		view.dismiss(false);
    }
    
    public void predefinedBackupSelected()
    {
    	int indices[] = view.getPredefinedBackupSelectedIndices();
    	model.setSelectedPredefinedSetsIndices(indices);
    	view.enableAddButton(model.canAddSelectedSetToBackups());
    	// An empty selection also falls to the multiple-sets message; only exactly one index shows
    	// that set's long description.
    	if (indices.length == 1)
    		view.setPredefinedSetDescription(model.getDescriptionForSetAtIndex(indices[0]));
    	else
    		view.setPredefinedSetDescription(Localizable.getString("PredefinedSetsSelectorController.MultipleSetsAreSelectedMsg"));
    }
}
