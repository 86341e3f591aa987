/*
 * Connects the destination management view and its remove confirmations to DestinationManageModel.
 * The buttons are refreshed when the model is set and each time the detail model reports versions
 * loaded. Removing info asks for confirmation, offers to remove the sets that use the destination,
 * then deletes the info. A password change runs through a dialog and reports failure.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The selected destination's settings: remove its info (and, if the user wishes, the sets that
 * use it), change its password, manage its versions.
 */
public class DestinationManageController
{
	private DestinationManageViewIF view;
	private RemoveDestinationsViewIF removeView;
	private DestinationManageModel model;

	public DestinationManageController(DestinationManageViewIF view, RemoveDestinationsViewIF removeView)
	{
		this.view = view;
		this.removeView = removeView;
	}

	public void setModel(DestinationManageModel newModel)
	{
		model = newModel;
		// removeDestinationInfo reopens the destination, which fires this event, so the buttons
		// also refresh after a removal.
		model.getDetailModel().addPropertyChangeListener(DestinationDetailModel.kVersionsLoadedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				updateButtons();
			}
		});
		updateButtons();
	}

	void updateButtons()
	{
		view.enableRemoveDestinationInfoButton(model.canRemoveDestinationInfo());
		view.enableChangePasswordButton(model.getDetailModel().isPasswordProtected());
		view.showManageVersionsView(model.getDetailModel().getDestination() != null);
	}

	public void removeDestinationInfoPressed()
	{
		if (!model.canRemoveDestinationInfo() || !removeView.shouldRemoveDestinationInfo())
			return;
		try
		{
			OperationSet [] operationSets = model.getOperationSetsForDestination();
			// The sets question is asked only when some set uses the destination; declining keeps
			// the sets but still removes the info.
			if (operationSets.length > 0 && removeView.shouldRemoveOperationSets(operationSets))
				model.removeOperationSets(operationSets);
			// An IOException while finding or removing sets skips this step, leaving the info in
			// place.
			model.removeDestinationInfo();
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public void changePasswordButtonPressed()
	{
		PassPhraseChangeModel changeModel = model.getDetailModel().createPassPhraseChangeModel();
		// Any other dialog result leaves the pass phrase unchanged.
		if (view.showChangePasswordDialog(changeModel) == PassPhraseChangeViewIF.PassPhraseChangeReturnCode.kPasswordChanged)
		{
			if (!changeModel.changePassPhrase())
				view.showPasswordChangeFailed();
		}
	}
}
