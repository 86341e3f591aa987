/*
 * Connects the restore panel to a RestoreModel, and setModel must run before any handler. It
 * copies the model's missing-items action into the popup and the panel's folder checkbox into the
 * model. It also enables Restore whenever the destination selection changes. Restoring asks for a
 * pass phrase first when the model needs one.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.RestoreDescription;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The restore panel: Restore is enabled once a place to restore to is chosen.  A password
 * protected source asks for its pass phrase first.
 */
public class RestoreController
{
	/**
	 * The missing-items choices in the order the panel lists them.
	 */
	static final int [] kMissingItemsActions = {RestoreDescription.kLeaveMissingItems, RestoreDescription.kDeleteMissingItems,
		RestoreDescription.kMoveMissingItemsToTrash};
	private RestorePanelIF view;
	private RestoreModel model;

	public RestoreController(RestorePanelIF view)
	{
		this.view = view;
	}

	public void setModel(RestoreModel newModel)
	{
		model = newModel;
		model.getDestination().addPropertyChangeListener(VolumeDirectorySelectorModel.kSelectedProperty, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.enableRestoreButton(model.isDestinationSelected());
			}
		});
		// Maps the model's action to its popup index; for example, kDeleteMissingItems selects 1.
		// A value not in the table leaves the popup as it is.
		for (int curActionNum = 0; curActionNum < kMissingItemsActions.length; curActionNum++)
		{
			if (kMissingItemsActions[curActionNum] == model.getDeleteFilesNotInBackup())
				view.setMissingItemsAction(curActionNum);
		}
		// The checkbox's state goes into the model, so the model starts out matching what the
		// panel shows.
		model.setCreateNewFolder(view.createNewFolderChecked());
		view.enableRestoreButton(model.isDestinationSelected());
	}

	public void createNewFolderChecked()
	{
		model.setCreateNewFolder(view.createNewFolderChecked());
	}

	public void missingItemsActionSelected()
	{
		int actionNum = view.getMissingItemsAction();
		// No selection (-1) leaves the model's action unchanged.
		if (actionNum >= 0 && actionNum < kMissingItemsActions.length)
			model.setDeleteFilesNotInBackup(kMissingItemsActions[actionNum]);
	}

	public void restoreButtonPressed()
	{
		if (!model.isDestinationSelected())
			return;
		if (model.needsPassPhrase())
		{
			// A cancelled sheet or a failed unlock returns here and leaves the panel open.
			if (view.showSinglePassPhraseEntrySheet(model.getEncryptionHint()) != SinglePassPhraseEntryViewIF.PassPhraseEntryResult.kPasswordSelected
					|| !model.unlock())
				return;
		}
		try
		{
			model.runRestore();
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			// The panel stays open after a failed restore.
			return;
		}
		view.dismiss();
	}

	public void cancelButtonPressed()
	{
		view.dismiss();
	}
}
