/*
 * Keeps the Destinations screen's welcome text, details pane and delete button in step with the
 * list model, and passes the add and delete actions to DestinationsModel and its manage model.
 * setModel hangs one listener on both the list-changed and selection-changed properties, so every
 * such event re-runs listChanged. setDeleteButton re-runs it too, so the button's state is right
 * whichever of the two is set first. listChanged does nothing until a model is set, and the add
 * and delete actions rely on setModel having been called.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButton;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The Destinations screen: + adds a folder to restore from, the delete button removes the selected
 * destination's info.  The welcome text shows while there is no destination.
 */
public class DestinationsController
{
	private DestinationsViewIF view;
	private RemoveDestinationsViewIF removeView;
	private DestinationsModel model;
	private ImageButton deleteButton;

	public DestinationsController(DestinationsViewIF view, RemoveDestinationsViewIF removeView)
	{
		this.view = view;
		this.removeView = removeView;
	}

	public void setModel(DestinationsModel newModel)
	{
		model = newModel;
		PropertyChangeListener listListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				listChanged();
			}
		};
		model.getDestinationListModel().addPropertyChangeListener(DestinationListModel.kDestinationsChangedPropertyName, listListener);
		model.getDestinationListModel().addPropertyChangeListener(DestinationListModel.kSelectedDestinationPropertyName, listListener);
		listChanged();
	}

	public void setDeleteButton(ImageButton deleteButton)
	{
		this.deleteButton = deleteButton;
		listChanged();
	}

	void listChanged()
	{
		if (model == null)
			return;
		DestinationListModel listModel = model.getDestinationListModel();
		// The welcome text shows exactly when the list is empty.
		view.showWelcomeView(listModel.getNumDestinations() == 0);
		// With nothing selected, the details pane is cleared.
		if (listModel.getSelectedDestination() == null)
			view.reset();
		if (deleteButton != null)
			deleteButton.setEnabled(listModel.getSelectedDestination() != null);
	}

	public void addButtonSelected()
	{
		ClientFile destinationRoot = view.chooseDirectory();
		if (destinationRoot == null)
			return;
		// Null means the folder was added (and selected); anything else is the message to show the
		// user.
		String problem = model.addDestination(destinationRoot);
		if (problem != null)
			view.showBadFileDialog(problem);
	}

	/**
	 * Asks first whether to remove the info, then whether to remove the sets that use the
	 * destination.
	 */
	public void deleteButtonSelected()
	{
		BackupDest removeDestination = model.getDestinationListModel().getSelectedDestination();
		// With no selection, or if the user declines, nothing is removed.
		if (removeDestination == null || !removeView.shouldRemoveDestinationInfo())
			return;
		DestinationManageModel manageModel = model.getDestinationDetailModel().getDestinationManageModel();
		try
		{
			OperationSet [] operationSets = manageModel.getOperationSetsForDestination();
			// The sets are asked about only when some use this destination; declining keeps the
			// sets, but the info is still removed.
			if (operationSets.length > 0 && removeView.shouldRemoveOperationSets(operationSets))
				manageModel.removeOperationSets(operationSets);
			manageModel.removeDestinationInfo();
		} catch (IOException e)
		{
			// An IOException here is only logged; if removing the sets fails,
			// removeDestinationInfo is never reached.
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}
}
