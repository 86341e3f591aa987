/*
 * Renders an OperationSetDetailModel into the detail view and writes the view's choices back into
 * the model's SourceDestinationSelectorModel. setModel registers one listener that renders
 * everything again through setFromModel. It fires on any change to the set, editability, backup
 * type, incremental level, destination type, missing-items action or the full/incremental
 * preference, and setModel then renders once. Edits made here pass the controller as source, which
 * lets the name listener skip its own echo.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailViewIF.UIBackupType;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.DestinationType;
import com.qualatia.util.IgnoreSourcePropertyChangeAdapter;
import com.qualatia.util.MonitoredProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the set detail view (name, backup type, source/destination panels) in step with the
 * set's model.  Full and Incremental are offered only when the preference enables them, and
 * Synchronize not for a CD/DVD destination.
 */
public class OperationSetDetailController
{
	/**
	 * The order fixes the view's missing-items index: positions 0, 1 and 2 map to these options in
	 * both directions.
	 */
	private static final int kMissingItemsActions[] = {BackupDestOption.kLeaveMissingItems, BackupDestOption.kDeleteMissingItems, BackupDestOption.kMoveMissingItemsToTrash};
	private OperationSetDetailViewIF view;
	private OperationSetDetailModel model;
	private MonitoredProperties preferences;

	public OperationSetDetailController(OperationSetDetailViewIF inView)
	{
		view = inView;
	}

	public void setModel(OperationSetDetailModel inModel)
	{
		model = inModel;
		PropertyChangeListener updateListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				setFromModel();
			}
		};
		model.addPropertyChangeListener(OperationSetDetailModel.kOperationSetPropertyName, updateListener);
		model.addPropertyChangeListener(OperationSetDetailModel.kEditablePropertyName, updateListener);
		model.getSourceDestinationModel().addPropertyChangeListener(SourceDestinationSelectorModel.kBackupTypePropertyName, updateListener);
		model.getSourceDestinationModel().addPropertyChangeListener(SourceDestinationSelectorModel.kIncrementalLevelPropertyName, updateListener);
		model.getSourceDestinationModel().addPropertyChangeListener(SourceDestinationSelectorModel.kBackupDestinationTypePropertyName, updateListener);
		model.getSourceDestinationModel().addPropertyChangeListener(SourceDestinationSelectorModel.kMissingItemsActionPropertyName, updateListener);
		// The name field changes the name; only other changes of the name are shown.
		model.addPropertyChangeListener(OperationSetDetailModel.kNamePropertyName, new IgnoreSourcePropertyChangeAdapter(this)
		{
			@Override
			protected void handlePropertyChange(PropertyChangeEvent evt)
			{
				view.setDisplayName(model.getName());
			}
		});
		// The preference listener keeps the enabled backup types following the preference while
		// the view is open.
		preferences = IndelibleClientPreferences.getProperties();
		preferences.addPropertyChangeListener(IndelibleClientPreferences.kEnableFullIncrementalPropertyName, updateListener);
		setFromModel();
	}

	void setFromModel()
	{
		view.setDisplayName(model.getName());
		setEnabledBackupTypes();
		view.setBackupType(getUIBackupType());
		view.enableBackupTypeButtons(model.isEditable());
		SourceDestinationSelectorModel destinationModel = model.getSourceDestinationModel();
		// Only a synchronize set shows the synchronization panel and its missing-items choice;
		// every other type shows the backup panel.
		if (destinationModel.getBackupType() == BackupDestOption.kSynchronize)
		{
			view.showSynchronizationSourceDestinationSelector();
			// Searches the table for the model's action; if no entry matches, the view's choice is
			// left as it was.
			for (int curActionNum = 0; curActionNum < kMissingItemsActions.length; curActionNum++)
			{
				if (kMissingItemsActions[curActionNum] == destinationModel.getMissingItemsAction())
					view.setSynchronizeMissingItemsAction(curActionNum);
			}
		}
		else
			view.showBackupSourceDestinationSelector();
	}

	/**
	 * The type menu shows the backup type and, for type 16, the incremental level (0 = full).
	 */
	UIBackupType getUIBackupType()
	{
		// Types with no case, such as the simple copy type, show as simple copy, and versioned and
		// versioned-removable share one item. An incremental type at level 0 shows as full, and
		// any other level as incremental.
		switch (model.getSourceDestinationModel().getBackupType())
		{
		case BackupDestOption.kCloneDest:
			return UIBackupType.kCloneCopy;
		case BackupDestOption.kVersionedDest:
		case BackupDestOption.kVersionedRemovableDest:
			return UIBackupType.kVersionedCopy;
		case BackupDestOption.kIncrementalDest:
			if (model.getSourceDestinationModel().getIncrementalLevel() == 0)
				return UIBackupType.kFullBackup;
			return UIBackupType.kIncrementalBackup;
		case BackupDestOption.kSynchronize:
			return UIBackupType.kSynchronize;
		default:
			return UIBackupType.kSimpleCopy;
		}
	}

	protected void setEnabledBackupTypes()
	{
		// Enabled only when the stored value is exactly "Y"; a missing preference counts as "N".
		boolean enableFullIncrementalItems = preferences.getProperty(IndelibleClientPreferences.kEnableFullIncrementalPropertyName, "N").equals("Y");
		view.setEnabledBackupType(UIBackupType.kSimpleCopy, true);
		view.setEnabledBackupType(UIBackupType.kCloneCopy, true);
		view.setEnabledBackupType(UIBackupType.kVersionedCopy, true);
		// A set of a type not offered (full/incremental switched off) still shows its type.
		boolean isFullIncremental = model.getSourceDestinationModel().getBackupType() == BackupDestOption.kIncrementalDest;
		view.setEnabledBackupType(UIBackupType.kFullBackup, enableFullIncrementalItems || isFullIncremental);
		view.setEnabledBackupType(UIBackupType.kIncrementalBackup, enableFullIncrementalItems || isFullIncremental);
		// Synchronize is offered for every destination type except CD/DVD.
		view.setEnabledBackupType(UIBackupType.kSynchronize, model.getSourceDestinationModel().getBackupDestType() != DestinationType.kCDDVDDestination);
	}

	public void backupTypeSelected()
	{
		SourceDestinationSelectorModel destinationModel = model.getSourceDestinationModel();
		// Clone is the only copy type that turns folder creation off; simple and versioned turn it
		// on, and the other types leave it unchanged.
		switch (view.getBackupType())
		{
		case kSimpleCopy:
			destinationModel.setBackupType(this, BackupDestOption.kSimpleCopyDest);
			destinationModel.setCreateNewFolders(this, true);
			break;
		case kCloneCopy:
			destinationModel.setBackupType(this, BackupDestOption.kCloneDest);
			destinationModel.setCreateNewFolders(this, false);
			break;
		case kVersionedCopy:
			destinationModel.setBackupType(this, BackupDestOption.kVersionedDest);
			destinationModel.setCreateNewFolders(this, true);
			break;
		case kFullBackup:
			// The level is set before the type, so the render on the type change already reads the
			// new level: 0 shows Full, 1 Incremental.
			destinationModel.setIncrementalLevel(this, 0);
			destinationModel.setBackupType(this, BackupDestOption.kIncrementalDest);
			break;
		case kIncrementalBackup:
			destinationModel.setIncrementalLevel(this, 1);
			destinationModel.setBackupType(this, BackupDestOption.kIncrementalDest);
			break;
		case kSynchronize:
			destinationModel.setBackupType(this, BackupDestOption.kSynchronize);
			break;
		}
		// Rendered here as well as by the listeners, so the view shows the model after the choice
		// even if no listened property fired.
		setFromModel();
	}

	public void displayNameChanged()
	{
		// Passing this as source makes the name listener in setModel skip the event, so the text
		// field being typed in is not overwritten.
		model.setName(this, view.getDisplayName());
	}

	/**
	 * The view's choice is the index 0 Leave, 1 Delete, 2 Move to Trash.
	 */
	public void synchronizeMissingItemsSelected()
	{
		int selectedIndex = view.getSynchronizeMissingItemsAction();
		// An index outside 0 to 2, such as -1 for no selection, changes nothing.
		if (selectedIndex >= 0 && selectedIndex < kMissingItemsActions.length)
			model.getSourceDestinationModel().setMissingItemsAction(this, kMissingItemsActions[selectedIndex]);
	}
}
