/*
 * Mediates between a backup-set management view and its model. The view reports list selections
 * and button presses; the controller copies the selected indices into the model, keeps the regular
 * list and the quick backup list selections in step, fills in the description text and decides
 * which buttons are enabled. setModel must be called before any other method, because every
 * handler reads the model field. Set names flow from the model to the view. Deletes, duplicates,
 * renames and edits go to the model only after a view dialog confirms them.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class BackupSetManagementController
{
	private BackupSetManagementViewIF view;
	/**
	 * Null until setModel is called; every method other than the constructor dereferences it.
	 */
	private BackupSetManagementModel model;
	
	public BackupSetManagementController(BackupSetManagementViewIF view)
	{
		this.view = view;
	}
	
	public void setModel(BackupSetManagementModel model)
	{
		this.model = model;
		// On "changed", the name lists are rebuilt first, so backupSetSelected then reads the
		// view's selection against the current lists and recomputes the description and the button
		// states.
		model.addPropertyChangeListener("changed", new PropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				loadSetNames();
				backupSetSelected();
			}
			
		});
		// Fills the lists once right away, since the listener only runs on later changes.
		loadSetNames();
	}

	/**
	 * Builds two name arrays in the model's order, so index i in a view list names the set at
	 * index i in the matching model array; every selection index passed between view and model
	 * relies on this.
	 */
	void loadSetNames() {
		OperationSet [] operationSets = model.getOperationSets();
		String [] operationSetNames = new String[operationSets.length];
		for (int curOperationSetNum = 0; curOperationSetNum < operationSets.length; curOperationSetNum++)
			operationSetNames[curOperationSetNum] = operationSets[curOperationSetNum].getName();
		OperationSet [] quickBackupSets = model.getQuickBackupSets();
		String [] quickBackupSetNames = new String[quickBackupSets.length];
		for (int curOperationSetNum = 0; curOperationSetNum < quickBackupSets.length; curOperationSetNum++)
		{
			OperationSet curQuickBackupSet = quickBackupSets[curOperationSetNum];
			quickBackupSetNames[curOperationSetNum] = curQuickBackupSet.getName();
		}
		view.setBackupSetNames(operationSetNames);
		view.setQuickBackupSetNames(quickBackupSetNames);
	}

	public void reset() {
		model.reset();
		checkAndEnableButtons();
	}

	void checkAndEnableButtons()
	{
		boolean enableSingleCapableButtons = false;
		boolean enableMultipleCapableButtons = false;
		if (model.getSelectedBackupSetsIndices().length == 1 || model.getSelectedQuickBackupSetIndex() >= 0)
			enableSingleCapableButtons = true;
		// Delete, duplicate and rename are enabled for any number of regular sets or a selected
		// quick set; for example, two regular sets selected with quick index -1 gives true.
		if (model.getSelectedBackupSetsIndices().length > 0 || model.getSelectedQuickBackupSetIndex() >= 0)
			enableMultipleCapableButtons = true;
		view.enableAddToQuickBackupSetsButton(model.getSelectedBackupSetsIndices().length > 0 && model.canAddSelectedSetToQuickBackups());
		view.enableDeleteBackupSetsButton(enableMultipleCapableButtons);
		view.enableDuplicateBackupSetButton(enableMultipleCapableButtons);
		view.enableRenameBackupSetButton(enableMultipleCapableButtons);
		
		// Quick backup buttons
		
		view.enableMoveQuickBackupSetUpButton(model.getSelectedQuickBackupSetIndex() > 0);
		view.enableRemoveFromQuickBackupSetsButton(model.getSelectedQuickBackupSetIndex() >= 0);
		view.enableMoveQuickBackupSetDownButton(model.getSelectedQuickBackupSetIndex() >= 0 &&
							model.getSelectedQuickBackupSetIndex() < model.getNumberOfQuickBackupSets() - 1);
	}
	
	/**
	 * With one regular set selected, this shows that set's description; with several it shows a
	 * shared message, and with none it clears the text. A non-empty regular selection first clears
	 * the quick selection. When exactly one set is selected, a matching quick entry is then
	 * reselected, so one regular set and its own quick entry can both be selected.
	 */
	public void backupSetSelected() {
		int [] backupSetsSelectedIndices = view.getBackupSetsSelectedIndices();
		model.setSelectedBackupSetsIndices(backupSetsSelectedIndices);
		if (backupSetsSelectedIndices.length > 0)
		{
			view.setSelectedQuickBackupSetIndex(-1);			// Because we can't have a quick backup sets and regular backup sets connected
			model.setSelectedQuickBackupSetIndex(-1);			// Make sure model matches
			
			if (backupSetsSelectedIndices.length == 1)
			{
				view.setDescriptionText(getLongDescription(model.getSelectedBackupSets()[0]));
			}
			else
			{
				view.setDescriptionText(Localizable.getString("BackupSetManagementController.MultipleSetsSelectedMsg")); //$NON-NLS-1$
			}
		}
		else
		{
			view.setDescriptionText(""); //$NON-NLS-1$
		}
		if (backupSetsSelectedIndices.length == 1)
		{
			// See if the currently selected set happens to already be in the quick backups, if so, select it.
			OperationSet [] qbSets = model.getQuickBackupSets();
			for (int curQBSetNum = 0; curQBSetNum < qbSets.length; curQBSetNum++)
			{
				// Matching uses equals, and only the first equal quick set is selected.
				if (qbSets[curQBSetNum].equals(model.getSelectedBackupSets()[0]))
				{
					view.setSelectedQuickBackupSetIndex(curQBSetNum);
					model.setSelectedQuickBackupSetIndex(curQBSetNum);
					break;
				}
			}
		}
		checkAndEnableButtons();
	}

	/**
	 * Does nothing when only a quick set is selected.
	 */
	public void addToQuickBackupsPressed() {
		if (model.getSelectedBackupSetsIndices().length > 0)
			model.addSelectedSetToQuickBackups();
		
	}

	/**
	 * Stores the quick index and, when it is 0 or more and the model returns a set, selects the
	 * equal regular set in both view and model and shows its description. An index of -1 leaves
	 * the description and the regular selection unchanged.
	 */
	public void quickBackupSetSelected() {
		int quickBackupSetSelectedIndex = view.getQuickBackupSetSelectedIndex();
		model.setSelectedQuickBackupSetIndex(quickBackupSetSelectedIndex);
		if (quickBackupSetSelectedIndex >= 0)
		{
			OperationSet [] sets = model.getOperationSets();
			OperationSet selectedQuickBackupSet = model.getSelectedQuickBackupSet();
			if (selectedQuickBackupSet != null)
			{
				// Cleared first so that, if no regular set is equal, the view shows no regular
				// selection; the model's regular indices are then left as they were.
				view.setSelectedBackupSetIndex(-1);		// Because we can't show a backup set and quick backup set selection
				for (int curSetNum = 0; curSetNum < sets.length; curSetNum++)
				{
					if (sets[curSetNum].equals(selectedQuickBackupSet))
					{
						view.setSelectedBackupSetIndex(curSetNum);
						model.setSelectedBackupSetsIndices(new int[]{curSetNum});
						break;
					}
				}
				
				view.setDescriptionText(getLongDescription(selectedQuickBackupSet));
			}
		}
		checkAndEnableButtons();
	}
	
	/**
	 * Prefers the schedule description from the operation set manager. If the lookup returns null,
	 * or throws a RemoteException or IOException (which is logged), the set's own long description
	 * is returned instead.
	 */
	private String getLongDescription(OperationSet setToDescribe)
	{
		String setDescription = setToDescribe.getLongDescription();
		String scheduleDescription = null;
		try {
			// The cast throws ClassCastException if the set's OID is not an OperationSetID.
			scheduleDescription = OperationSetManager.getOperationSetManager().getScheduleDescriptionForSet((OperationSetID) setToDescribe.getOID());
		} catch (RemoteException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		if (scheduleDescription != null)
		{
			return scheduleDescription;
		}
		else
			return setDescription;
	}

	public void moveQuickBackupSetDown() {
		model.moveSelectedQuickBackupSetDown();
		// The view selection is copied from the model after the move so both agree on the new
		// index; the buttons are rechecked because the set may now be at an end of the list.
		view.setSelectedQuickBackupSetIndex(model.getSelectedQuickBackupSetIndex());
		checkAndEnableButtons();		
	}

	public void moveQuickBackupSetUp() {
		model.moveSelectedQuickBackupSetUp();
		view.setSelectedQuickBackupSetIndex(model.getSelectedQuickBackupSetIndex());
		checkAndEnableButtons();		
	}

	public void removeQuickBackupSet() {
		// Unlike the move handlers, this does not update the view selection or the buttons itself.
		model.removeSelectedQuickBackupSet();		
	}
	
	/**
	 * A regular selection takes priority: one set gets a confirmation that names it, several get a
	 * generic one. Only when no regular set is selected is the quick set offered for deletion,
	 * again by name. On confirmation both view selections are cleared. RemoteException and
	 * IOException are logged and not rethrown.
	 */
	public void deleteBackupSetPressed()
	{
		try {
			if (model.getSelectedBackupSetsIndices().length > 0)
			{
				boolean shouldDelete = false;
				
				if (model.getSelectedBackupSetsIndices().length == 1)
				{
					shouldDelete = view.showCheckDeleteSetDialog(model.getOperationSetAtIndex(model.getSelectedBackupSetsIndices()[0]).getName());
				}
				else
					shouldDelete = view.showCheckDeleteMultipleSetsDialog();
				
				if (shouldDelete)
				{
					model.removeSelectedBackupSet();
					view.clearBackupSetSelections();
					view.setSelectedQuickBackupSetIndex(-1);
				}
			}
			else if (model.getSelectedQuickBackupSetIndex() >= 0)
			{
				if (view.showCheckDeleteSetDialog(model.getSelectedQuickBackupSet().getName()))
				{
					model.removeSelectedQuickBackupSet();
					view.setSelectedQuickBackupSetIndex(-1);
					view.clearBackupSetSelections();
				}
			}
		} catch (RemoteException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public void addPredefinedSetPressed() {
		view.showAddPredefinedSetsDialog();
	}

	/**
	 * With one regular set selected that the model allows to be added, the user is asked to add it
	 * to the quick sets; declining cancels the edit. After adding, the last quick index is
	 * selected (for example, 4 quick sets gives index 3), and the editor opens on that quick
	 * index.
	 */
	public void editBackupSetPressed() {
		OperationSet[] selectedOperationSets = model.getSelectedBackupSets();
		if (selectedOperationSets.length == 1)
		{
			if (model.canAddSelectedSetToQuickBackups())
			{
				if (!view.showShouldAddToQBSForEditing())
					return;
				model.addSelectedSetToQuickBackups();
				model.setSelectedQuickBackupSetIndex(model.getNumberOfQuickBackupSets() - 1);
				view.setSelectedQuickBackupSetIndex(model.getSelectedQuickBackupSetIndex());
			}
			
			// When the set could not be added, this uses the quick index that backupSetSelected
			// chose by matching the set.
			MVCFactory.getMVCFactory().editQuickBackupSet(model.getSelectedQuickBackupSetIndex());
		}
		else if (model.getSelectedQuickBackupSetIndex() >= 0)
		{
			MVCFactory.getMVCFactory().editQuickBackupSet(model.getSelectedQuickBackupSetIndex());
		}
	}

	public void newBackupSetPressed() {
		MVCFactory.getMVCFactory().newBackupSet();
	}
	
	/**
	 * Duplicates each selected regular set in turn and stops at the first one that is cancelled or
	 * fails; with no regular selection it duplicates the selected quick set.
	 */
	public void duplicateBackupSetPressed()
	{
		OperationSet[] selectedOperationSets = model.getSelectedBackupSets();
		if (selectedOperationSets.length > 0)
		{
			for (int curDuplicateSetNum = 0; curDuplicateSetNum < selectedOperationSets.length; curDuplicateSetNum++)
			{
				if (!duplicateSet(selectedOperationSets[curDuplicateSetNum]))
					break;
			}
		}
		else if (model.getSelectedQuickBackupSetIndex() >= 0)
		{
			OperationSet selectedQuickBackupSet = model.getSelectedQuickBackupSet();
			if (selectedQuickBackupSet != null)
				duplicateSet(selectedQuickBackupSet);
		}
	}

	/**
	 * Suggests a name by filling the localized copy format with the original name, then lets the
	 * user edit it; null means cancel. Returns true only after the model duplicated the set.
	 * Exceptions print a stack trace and return false, which stops the caller's loop.
	 */
	boolean duplicateSet(OperationSet setToDuplicate) {
		MessageFormat nameFormatter = new MessageFormat(Localizable.getString("MainViewController.CopyOfFormatStr"));
		
		try {
			String name = view.getBackupSetName(nameFormatter.format(new Object[]{setToDuplicate.getName()}), true);
			if (name != null)
			{
				model.duplicateSet(setToDuplicate, name);
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * For each selected regular set, puts its name in the shared rename model and shows the
	 * dialog. A result of 1 applies the edited name; any other result stops the remaining renames.
	 * A failed rename is printed and the loop goes on. With no regular selection, the quick set is
	 * renamed the same way, and failures are logged.
	 */
	public void renameBackupSetPressed()
	{
		OperationSet[] selectedOperationSets = model.getSelectedBackupSets();
		if (selectedOperationSets.length > 0)
		{
			for (int curRenameSetNum = 0; curRenameSetNum < selectedOperationSets.length; curRenameSetNum++)
			{
				OperationSet setToRename = selectedOperationSets[curRenameSetNum];
				model.getRenameSetModel().setName(setToRename.getName());
				if (view.showRenameSetDialog() == 1)
				{
					String newName = model.getRenameSetModel().getName();
					try {
						model.renameSet(setToRename, newName);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else
					break;
			}
		}
		else if (model.getSelectedQuickBackupSetIndex() >= 0)
		{
			try {
				OperationSet setToRename = model.getSelectedQuickBackupSet();
				model.getRenameSetModel().setName(setToRename.getName());
				if (view.showRenameSetDialog() == 1)
				{
					String newName = model.getRenameSetModel().getName();
					model.renameSet(setToRename, newName);
				}
			} catch (RemoteException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		}
	}
}
