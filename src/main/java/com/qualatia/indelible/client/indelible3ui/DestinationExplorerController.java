package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * One tab of the destination's details: its versions, the files of the selected version with
 * their check boxes, and the button that acts on the checked files.  The button tells the tab's
 * own selection listeners.
 */
public class DestinationExplorerController
{
	private DestinationExplorerViewIF view;
	private DestinationDetailModel model;

	public DestinationExplorerController(DestinationExplorerViewIF view)
	{
		this.view = view;
	}

	public void setModel(DestinationDetailModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(DestinationDetailModel.kDestinationPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setDestination(model.getDestination());
				showDestination();
			}
		});
		model.addPropertyChangeListener(DestinationDetailModel.kVersionsLoadedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				showDestination();
			}
		});
		model.addPropertyChangeListener(DestinationDetailModel.kSelectedVersionPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				showDestination();
			}
		});
		model.addPropertyChangeListener(DestinationDetailModel.kSelectionChangedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Both tabs share the model's choices, so each redraws its boxes
				view.reloadCheckBoxes();
				view.enableActionButton(model.hasSelection());
			}
		});
		showDestination();
	}

	void showDestination()
	{
		try
		{
			updateDestination();
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	/**
	 * Shows the model's versions with the selected one marked, and the selected version's files.
	 */
	public void updateDestination() throws RemoteException, IOException
	{
		VersionInfo [] versions = model.getVersions();
		view.setVersionDates(versions);
		Date selectedVersion = model.getSelectedVersion();
		for (int curVersionNum = 0; curVersionNum < versions.length; curVersionNum++)
		{
			// The view sorted the versions it was given, newest first.
			if (versions[curVersionNum].getVersionDate().equals(selectedVersion))
				view.setSelectedVersionIndex(curVersionNum);
		}
		view.showVersionList(versions.length > 0);
		view.setSelectedFile(null, null);
		view.setRoot(model.getRoot());
		view.showFileTree(model.getDestination() != null && !model.isLocked());
		view.setLoadVolumeLabelText(__("This destination is password protected.  Select it again to enter its password."));
		view.showLoadVolumeLabel(model.isLocked());
		view.enableActionButton(model.hasSelection());
	}

	public void versionSelected()
	{
		model.setSelectedVersion(view.getSelectedVersion());
	}

	public void treeSelected()
	{
		RestoreItemInfo selectedItem = view.getSelectedItem();
		if (selectedItem == null)
		{
			view.setSelectedFile(null, null);
			return;
		}
		try
		{
			view.setSelectedFile(model.getCompletePath(selectedItem.getSource(), selectedItem.getPath()), selectedItem.getMetaData());
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	/**
	 * A "<None>" row has no item, and nothing to choose.
	 */
	public void itemChecked(FileFolderSelectorItemIF item, boolean checked)
	{
		if (item != null)
			item.setSelected(checked);
	}

	public void actionButtonPressed()
	{
		view.fireSelectionEvent();
	}
}
