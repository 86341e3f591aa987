/*
 * Keeps the backup-destination options panel and its model in step in both directions. User
 * actions call typeSelected and the *_actionPerformed or *Selected methods, which read the view
 * and write the model. The model's property-change events then come back through propertyChange,
 * which sets the view's buttons. setModel registers the controller as a listener and must run
 * before any other call that touches the model.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BackupDestinationSelectorController implements PropertyChangeListener{
	BackupDestinationSelectorViewIF view;
	BackupDestinationSelectorModel model;

	public BackupDestinationSelectorController(BackupDestinationSelectorViewIF inView) {
		super();
		view = inView;
	}

    public void destPanel_actionPerformed(){
        view.setButtonsEnabled(true);
    }

    public void setModel(BackupDestinationSelectorModel newModel){
    	model = newModel;
        model.addPropertyChangeListener(this);
    }

    // Backup types: 1 clone, 2 simple copy, 8 versioned, 16 incremental, 64 synchronize
    public void typeSelected(int newTypeSelected){
    	// When the model's validator rejects the type, the model is left unchanged and a
    	// SetBackupTypeDeferred carrying the current type is queued on the dispatch thread
    	// instead.
    	if (!model.validateOptionsController.acceptNewBackupType(newTypeSelected))
    	{
    		SetBackupTypeDeferred deferAction = new SetBackupTypeDeferred(MVCFactory.getMVCFactory(), this, model.getBackupType());
    		MVCFactory.getMVCFactory().fireEventsOnDispatchThread(deferAction);
    		return;
    	}
    	model.setBackupType(newTypeSelected);
        if (newTypeSelected == 16)
                model.setIncrementalLevel(view.getIncrementalLevelSelected());
        // Clone turns folder creation off, and simple copy or versioned turn it on; incremental
        // and synchronize leave it as it was.
        switch(newTypeSelected){
        	case 1:
        		model.setCreateNewFolders(false);
        		break;
        	case 2:
        	case 8:
        		model.setCreateNewFolders(true);
        		break;
        	default:
        		break;
        }
    }

    public void compressedButton_actionPerformed(){
        model.setCompressed(view.getCompressedButtonState());
    }
    
    public void passwordButton_actionPerformed(){
        model.setPasswordProtected(view.getPasswordProtectedButtonState());
    }
    
    public boolean askUserShouldReadInfo()
    {
    	return view.askUserShouldReadInfo();
    }

	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("compressed"))
		{
			view.setCompressedButtonSelected(((Boolean)evt.getNewValue()).booleanValue());
		}
		
		if (propertyName.equals("passwordProtected"))
		{
			view.setPasswordProtectedButtonSelected(((Boolean)evt.getNewValue()).booleanValue());
		}
		
		if (propertyName.equals("backupType") || propertyName.equals("incrementalLevel"))
		{
			// An incrementalLevel event carries a level, not a type, so the type is forced to 16
			// before the buttons are rebuilt; for example, a level change to 2 selects the
			// Incremental button.
			int newType = ((Integer)evt.getNewValue()).intValue();
			if (propertyName.equals("incrementalLevel"))
				newType = 16;
			setBackupTypeButtons(newType);
		}
		
		if (propertyName.equals("createNewFolders"))
		{
			view.setCreateNewFoldersSelected(((Boolean)evt.getNewValue()).booleanValue());
		}
		
		if (propertyName.equals("missingItemsAction"))
		{
			// Map the model's missing-item action to the view's selection index
			int missingItemsVal = ((Integer)evt.getNewValue()).intValue();
			switch(missingItemsVal)
			{
			case 256:
				view.setMissingItemsAction(0);
				break;
			case 512:
				view.setMissingItemsAction(1);
				break;
			case 1024:
				view.setMissingItemsAction(2);
				break;
			default:
				break;
			}
		}
		
		if (propertyName.equals("createNewDirectoriesChangeable"))
		{
			// The event's value is ignored; the current answer is fetched from the model.
			view.enableCreateNewFolders(model.getCreateNewDirectoriesChangeable());
		}
	}

	void setBackupTypeButtons(int newType)
	{
		// All six type buttons are cleared and compress and password are re-enabled first, so each
		// case only sets what differs. An unknown type leaves every type button cleared and
		// missing-items enablement unchanged.
		view.setCloneButtonSelected(false);
		view.setSimpleCopyButtonSelected(false);
		view.setIncrementalButtonSelected(false);
		view.setFullButtonSelected(false);
		view.setVersionedButtonSelected(false);
		view.setSynchronizeButtonSelected(false);
		view.enableCompressButton(true);
		view.enablePasswordButton(true);
		
		switch(newType)
		{
		case 1:
			view.enableMissingItems(true);
			view.setCloneButtonSelected(true);
			view.enableCompressButton(false);
			view.enablePasswordButton(false);
			break;
		case 2:
			view.enableMissingItems(true);
			view.setSimpleCopyButtonSelected(true);
			break;
		case 16:
			view.enableMissingItems(false);
			// Type 16 covers two buttons: level 0 selects Full, and any other level selects
			// Incremental.
			if (model.getIncrementalLevel() == 0)
			{
				view.setFullButtonSelected(true);
			}
			else
			{
				view.setIncrementalButtonSelected(true);
			}
			break;
		case 8:
			view.setVersionedButtonSelected(true);
			view.enableMissingItems(false);
			break;
		case 64:
			view.enableMissingItems(true);
			view.enableCompressButton(false);
			view.enablePasswordButton(false);
			view.setSynchronizeButtonSelected(true);
			break;
		}		
	}
	
	public void createNewFoldersButtonPressed()
	{
		model.setCreateNewFolders(view.getCreateNewFoldersSelected());
	}
	
	public void missingItemsActionSelected()
	{
		// This is the inverse of the mapping in propertyChange: view index 0, 1 and 2 become 256,
		// 512 and 1024, and any other index changes nothing.
		switch(view.getMissingItemsAction())
		{
		case 0:
			model.setMissingItemsAction(256);
			break;
		case 1:
			model.setMissingItemsAction(512);
			break;
		case 2:
			model.setMissingItemsAction(1024);
			break;
		default:
			break;
		}
	}
		
}
