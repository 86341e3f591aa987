/*
 * Builds the SWT panel where the user picks a backup destination type from a read-only combo and
 * sees that type's selector panel, with shared destination options below it (create folders,
 * missing-item handling, compression, encryption). Every user action on these widgets is forwarded
 * to a BackupDestinationSelectorController created with this view. The controller then drives the
 * view back through the setters, the enable methods and the show methods. setModel must run before
 * use, so that the controller and each sub-selector have their models. The combo only gets items
 * from setEnabledDestinationTypes. destinationTypeComboMapping turns a shown label back into a
 * DestinationType, and destinationTypeStrings turns a type into its label.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.BackupDestinationSelectorController;
import com.qualatia.indelible.client.indelible3ui.BackupDestinationSelectorViewIF;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.SourceDestinationSelectorModel;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ResizingStackLayout;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.indelible.server.DestinationType;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class BackupDestinationSelectorView extends Composite implements BackupDestinationSelectorViewIF
{
	private BackupDestinationSelectorController controller;
	private VolumeDirectorySelectorView volumeDirectorySelector;
	/**
	 * Layout of destinationDisplay: whichever panel is its topControl is the one shown among the
	 * four stacked selector panels.
	 */
	private StackLayout sl_destinationDisplay;
	private Button createNewFoldersButton;
	private Button compressFilesButton;
	private Combo missingItemsCombo;
	private Button encryptButton;
	private Group cdDVDPanel;
	private CDDVDDestinationSelector cdDVDSelector;
	private Combo destinationTypeCombo;
	private Group indelibleFSVolumePanel;
	private Group indelibleCloudVolumePanel;
	private IndelibleBackupServerSelectorView indelibleVolumeSelector;
	private IndelibleCloudSelectorView indelibleCloudSelector;
	private Composite destinationDisplay;
	/**
	 * Display labels indexed by DestinationType.getIntValue(); the constructor fills four slots,
	 * and any other slot stays null.
	 */
	private String [] destinationTypeStrings;
	/**
	 * Label-to-type lookup for the items now in destinationTypeCombo, rebuilt on each
	 * setEnabledDestinationTypes call; it is keyed by label text, so two types with the same
	 * translated label would collide.
	 */
	private HashMap<String, DestinationType> destinationTypeComboMapping = new HashMap<String, DestinationType>();
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public BackupDestinationSelectorView(Composite parent, int style)
	{
		super(parent, style);
		// One slot per enum constant, so every getIntValue() used below must fall in
		// 0..values().length-1 or the assignment throws.
		destinationTypeStrings = new String[DestinationType.values().length];
		destinationTypeStrings[DestinationType.kVolumeDestination.getIntValue()] =  Internationalization.__("Volume");
		destinationTypeStrings[DestinationType.kCDDVDDestination.getIntValue()] =  Internationalization.__("CD/DVD");
		destinationTypeStrings[DestinationType.kIndelibleServerDestination.getIntValue()] =  Internationalization.__("Indelible Server");
		destinationTypeStrings[DestinationType.kIndelibleCloudDestination.getIntValue()] =  Internationalization.__("Indelible Cloud");
		// The controller is built before any widget below exists, so every widget field is still
		// null while its constructor runs.
		controller = new BackupDestinationSelectorController(this);
		setLayout(new FormLayout());
		
		// Starts with no items; setEnabledDestinationTypes fills it and makes the first selection.
		destinationTypeCombo = new Combo(this, SWT.READ_ONLY);
		destinationTypeCombo.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.destinationTypeSelected();
			}

		});
		FormData fd_destinationTypeCombo = new FormData();
		destinationTypeCombo.setLayoutData(fd_destinationTypeCombo);

		Label lblDestinationType = new Label(this, SWT.NONE);
		// The combo's top sits 4 pixels above the label's top, so the taller combo lines up with
		// the label text; its left edge is 5 pixels right of the label.
		fd_destinationTypeCombo.top = new FormAttachment(lblDestinationType, -4, SWT.TOP);
		fd_destinationTypeCombo.left = new FormAttachment(lblDestinationType, 5);
		FormData fd_lblDestinationType = new FormData();
		fd_lblDestinationType.top = new FormAttachment(0, 10);
		fd_lblDestinationType.left = new FormAttachment(0);
		lblDestinationType.setLayoutData(fd_lblDestinationType);
		lblDestinationType.setText(Internationalization.__("Destination Type:"));
		
		destinationDisplay = new Composite(this, SWT.NONE);
		sl_destinationDisplay = new ResizingStackLayout();
		destinationDisplay.setLayout(sl_destinationDisplay);
		FormData fd_destinationDisplay = new FormData();
		// The selector area starts 15 pixels below the combo and spans the full width; it has no
		// bottom attachment, so its height comes from its content.
		fd_destinationDisplay.top = new FormAttachment(destinationTypeCombo, 15);
		fd_destinationDisplay.left = new FormAttachment(0);
		fd_destinationDisplay.right = new FormAttachment(100);
		destinationDisplay.setLayoutData(fd_destinationDisplay);
		
		// All four selector panels are children of destinationDisplay, and the stack layout shows
		// only its topControl.
		cdDVDPanel = new Group(destinationDisplay, SWT.SHADOW_ETCHED_IN);
		cdDVDPanel.setText(Internationalization.__("CD/DVD Options"));
		cdDVDPanel.setLayout(new FormLayout());
		cdDVDSelector = new CDDVDDestinationSelector(cdDVDPanel, SWT.NONE);
		FormData fd_cdDVDSelector = new FormData();
		fd_cdDVDSelector.top = new FormAttachment(0, 16);
		fd_cdDVDSelector.bottom = new FormAttachment(100);
		fd_cdDVDSelector.right = new FormAttachment(100);
		fd_cdDVDSelector.left = new FormAttachment(0);
		cdDVDSelector.setLayoutData(fd_cdDVDSelector);
		
		volumeDirectorySelector = new VolumeDirectorySelectorView(destinationDisplay, SWT.NONE);
		// When the volume selector changes size, this composite is laid out again so the options
		// panel attached below destinationDisplay moves with it.
		volumeDirectorySelector.addControlListener(new ControlAdapter(){

			@Override
			public void controlResized(ControlEvent e)
			{
				layout();
			}
			
		});
		// The volume selector is the panel shown until the controller calls another show method.
		sl_destinationDisplay.topControl = volumeDirectorySelector;

		// A child of this composite, not of destinationDisplay, so it stays visible whatever the
		// stack shows; its layout data is set further down.
		final Group destinationOptionsPanel = new Group(this, SWT.SHADOW_ETCHED_IN);
		destinationOptionsPanel.setText(Internationalization.__("Destination Options"));
		destinationOptionsPanel.setLayout(new FormLayout());
		FormData fd_destinationOptionsPanel = new FormData();
		// Attached 6 pixels under destinationDisplay, so its position follows the height of
		// whichever selector panel is shown.
		fd_destinationOptionsPanel.top = new FormAttachment(destinationDisplay, 6);
		fd_destinationOptionsPanel.right = new FormAttachment(100);
		fd_destinationOptionsPanel.left = new FormAttachment(destinationDisplay, 0, SWT.LEFT);
		
		indelibleFSVolumePanel = new Group(destinationDisplay, SWT.SHADOW_ETCHED_IN);
		indelibleFSVolumePanel.setText(Internationalization.__("Indelible Server Options"));
		indelibleFSVolumePanel.setLayout(new FormLayout());
		indelibleVolumeSelector = new IndelibleBackupServerSelectorView(indelibleFSVolumePanel, SWT.NONE);
		FormData fd_indelibleVolumeSelector = new FormData();
		fd_indelibleVolumeSelector.top = new FormAttachment(0);
		fd_indelibleVolumeSelector.bottom = new FormAttachment(100);
		fd_indelibleVolumeSelector.right = new FormAttachment(100);
		fd_indelibleVolumeSelector.left = new FormAttachment(0);
		indelibleVolumeSelector.setLayoutData(fd_indelibleVolumeSelector);

		indelibleCloudVolumePanel = new Group(destinationDisplay, SWT.SHADOW_ETCHED_IN);
		indelibleCloudVolumePanel.setText(Internationalization.__("Indelible Cloud Options"));
		indelibleCloudVolumePanel.setLayout(new FormLayout());
		indelibleCloudSelector = new IndelibleCloudSelectorView(indelibleCloudVolumePanel, SWT.NONE);
		FormData fd_indelibleServiceSelector = new FormData();
		fd_indelibleServiceSelector.top = new FormAttachment(0);
		fd_indelibleServiceSelector.bottom = new FormAttachment(100);
		fd_indelibleServiceSelector.right = new FormAttachment(100);
		fd_indelibleServiceSelector.left = new FormAttachment(0);
		indelibleCloudSelector.setLayoutData(fd_indelibleServiceSelector);
		
		destinationOptionsPanel.setLayoutData(fd_destinationOptionsPanel);
		
		createNewFoldersButton = new Button(destinationOptionsPanel, SWT.CHECK);
		createNewFoldersButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.createNewFoldersButtonPressed();
			}
			
		});
		FormData fd_createNewFoldersButton = new FormData();
		fd_createNewFoldersButton.top = new FormAttachment(0, 10);
		fd_createNewFoldersButton.left = new FormAttachment(0, 10);
		createNewFoldersButton.setLayoutData(fd_createNewFoldersButton);
		createNewFoldersButton.setText(Internationalization.__("Create new folder(s)"));
		
		Label lblMissingItems = new Label(destinationOptionsPanel, SWT.NONE);
		lblMissingItems.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		FormData fd_lblMissingItems = new FormData();
		// The label is placed at a fixed 46 pixels from the panel top, below the create-folders
		// checkbox at 10; the missing-items combo and the encrypt checkbox are both aligned to
		// this label.
		fd_lblMissingItems.top = new FormAttachment(0, 46);
		fd_lblMissingItems.left = new FormAttachment(0, 10);
		lblMissingItems.setLayoutData(fd_lblMissingItems);
		lblMissingItems.setText(Internationalization.__("Missing items:"));
		
		missingItemsCombo = new Combo(destinationOptionsPanel, SWT.READ_ONLY);
		missingItemsCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.missingItemsActionSelected();
			}
			
		});
		// The item order sets the indices seen by getMissingItemsAction and setMissingItemsAction:
		// 0 is Leave, 1 is Delete, 2 is Move to Trash.
		missingItemsCombo.setItems(new String [] {Internationalization.__("Leave"), Internationalization.__("Delete"), Internationalization.__("Move to Trash")});
		FormData fd_missingItemsCombo = new FormData();
		fd_missingItemsCombo.top = new FormAttachment(lblMissingItems, -4, SWT.TOP);
		fd_missingItemsCombo.left = new FormAttachment(lblMissingItems, 6);
		missingItemsCombo.setLayoutData(fd_missingItemsCombo);
		// Defaults to Leave, so the selection index is 0 rather than -1 until changed.
		missingItemsCombo.select(0);
		
		compressFilesButton = new Button(destinationOptionsPanel, SWT.CHECK);
		compressFilesButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.compressedButtonPressed();
			}
			
		});
		FormData fd_compressFilesButton = new FormData();
		fd_compressFilesButton.top = new FormAttachment(createNewFoldersButton, 0, SWT.TOP);
		// Pinned 32 pixels in from the panel's right edge on the same row as create-folders; the
		// encrypt checkbox below takes its left edge from this one.
		fd_compressFilesButton.right = new FormAttachment(100, -32);
		compressFilesButton.setLayoutData(fd_compressFilesButton);
		compressFilesButton.setText(Internationalization.__("Compress files"));
		
		encryptButton = new Button(destinationOptionsPanel, SWT.CHECK);
		encryptButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.encryptButtonPressed();
			}
			
		});
		FormData fd_encryptButton = new FormData();
		fd_encryptButton.left = new FormAttachment(compressFilesButton, 0, SWT.LEFT);
		// Encrypt's bottom lines up with the missing-items label's bottom, which puts it on that
		// label's row.
		fd_encryptButton.bottom = new FormAttachment(lblMissingItems, 0, SWT.BOTTOM);
		encryptButton.setLayoutData(fd_encryptButton);
		encryptButton.setText(Internationalization.__("Encrypt"));
		
	}

	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void setModel(SourceDestinationSelectorModel model)
	{
		// The controller gets the whole model, and each sub-selector gets only its own part of it.
		controller.setModel(model);
		volumeDirectorySelector.setModel(model.getBackupVDModel());
		cdDVDSelector.setModel(model.getCDModel());
		indelibleVolumeSelector.setModel(model.getIndelibleFSModel());
		indelibleCloudSelector.setModel(model.getIndelibleCloudModel());
	}

	@Override
	public void setButtonsEnabled(boolean newState)
	{
	}

	@Override
	public void setCompressedButtonEnabled(boolean newState)
	{
	}

	@Override
	public void setPasswordProtectedButtonEnabled(boolean newState)
	{
	}

	@Override
	public void setCompressFilesButtonSelected(boolean selected)
	{
		compressFilesButton.setSelection(selected);
	}

	@Override
	public void setEncryptButtonSelected(boolean selected)
	{
		encryptButton.setSelection(selected);		
	}

	@Override
	public boolean getCompressFilesButtonSelected()
	{
		return compressFilesButton.getSelection();
	}

	@Override
	public boolean getEncrytButtonState()
	{
		return encryptButton.getSelection();
	}

	@Override
	public boolean askUserShouldReadInfo() 
	{
		// True only when the alert returns kDefault; any other result, including choosing No,
		// gives false.
		if (MVCFactory.getMVCFactory().runInformationalAlertSheet(Internationalization.__("Read old destination options?"), Internationalization.__("The destination that you have selected has been used for a backup destination before.  Would you like to read the old options from that destination?"), Internationalization.__("Yes"), Internationalization.__("No"), "", getShell()) == MVCFactory.DialogReturn.kDefault)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean getCreateNewFoldersSelected() 
	{
		return createNewFoldersButton.getSelection();
	}

	@Override
	public void setCreateNewFoldersSelected(boolean selected)
	{
		createNewFoldersButton.setSelection(selected);
	}

	@Override
	public void enableCreateNewFolders(boolean enabled)
	{
		createNewFoldersButton.setEnabled(enabled);
	}

	@Override
	public int getMissingItemsAction() 
	{
		// Returns the position in the item list set in the constructor, or -1 if no item is
		// selected.
		return missingItemsCombo.getSelectionIndex();
	}
	
	@Override
	public int getSynchronizeMissingItemsAction()
	{
		return 0;
	}
	
	@Override
	public void setMissingItemsAction(int selectionIndex)
	{
		// SWT's Combo.select ignores an index out of range and leaves the current selection in
		// place.
		missingItemsCombo.select(selectionIndex);
	}

	@Override
	public void enableCompressFilesButton(boolean enabled)
	{
		compressFilesButton.setEnabled(enabled);
	}

	@Override
	public void enableEncryptButton(boolean enabled)
	{
		encryptButton.setEnabled(enabled);
	}

	@Override
	public void enableMissingItems(boolean enabled)
	{
		missingItemsCombo.setEnabled(enabled);
	}

	@Override
	public void enableMoveToTrash(boolean newState)
	{
	}

	@Override
	public void showVolumeSelection() 
	{
		// Swapping topControl only marks which panel the stack should show; the factory is then
		// called with this view so the change goes through layout.
		sl_destinationDisplay.topControl = volumeDirectorySelector;
		((SWTMVCFactory)MVCFactory.getMVCFactory()).expandingComponentNeedsResize(this);
	}

	@Override
	public void showCDDVDSelection() 
	{
		sl_destinationDisplay.topControl = cdDVDPanel;
		((SWTMVCFactory)MVCFactory.getMVCFactory()).expandingComponentNeedsResize(this);
	}

	@Override
	public void showIndelibleFSSelection() 
	{
		sl_destinationDisplay.topControl = indelibleFSVolumePanel;
		((SWTMVCFactory)MVCFactory.getMVCFactory()).expandingComponentNeedsResize(this);
	}

	@Override
	public void showIndelibleServiceSelection() 
	{
		sl_destinationDisplay.topControl = indelibleCloudVolumePanel;
		((SWTMVCFactory)MVCFactory.getMVCFactory()).expandingComponentNeedsResize(this);
	}
	
	@Override
	public DestinationType getDestinationTypeSelected()
	{
		// Needs a current selection: with none, getSelectionIndex is -1 and getItem throws.
		// Otherwise the shown label is looked up in the mapping built by
		// setEnabledDestinationTypes.
		String destinationTypeName = destinationTypeCombo.getItem(destinationTypeCombo.getSelectionIndex());
		return destinationTypeComboMapping.get(destinationTypeName);
	}
	
	@Override
	public void setDestinationType(DestinationType destinationType)
	{
		// Converts the type to its label and then searches the combo's current items for it. If
		// the type is not enabled, nothing matches and the selection stays as it was. Programmatic
		// select does not fire widgetSelected, so the controller is not told.
		String destinationTypeName = destinationTypeStrings[destinationType.getIntValue()];
		for (int index = 0; index < destinationTypeCombo.getItemCount(); index ++)
		{
			if (destinationTypeCombo.getItem(index).equals(destinationTypeName))
			{
				destinationTypeCombo.select(index);
				break;
			}
		}
	}
	
	@Override
	public void setEnabledDestinationTypes(DestinationType[] enabledTypes)
	{
		// The previous choice is saved as a type, not as an index, because the rebuild below can
		// shift item positions.
		DestinationType previousSelection = null;
		if (destinationTypeCombo.getSelectionIndex() >= 0)
		{
			String selectedString = destinationTypeCombo.getItem(destinationTypeCombo.getSelectionIndex());
			previousSelection = destinationTypeComboMapping.get(selectedString);
		}
		destinationTypeCombo.removeAll();
		destinationTypeComboMapping.clear();
		// Items are added in getIntValue order, not in the order of enabledTypes. The inner break
		// means a type listed twice in enabledTypes is still added once.
		for(int curDestinationTypeDisplayStringNum = 0; curDestinationTypeDisplayStringNum < destinationTypeStrings.length; curDestinationTypeDisplayStringNum++)
		{
			String curDestinationTypeDisplayString = destinationTypeStrings[curDestinationTypeDisplayStringNum];
			// Maps the slot index back to its enum constant, so the label and the type in each
			// mapping entry agree.
			DestinationType curDestinationType = DestinationType.getTypeForInt(curDestinationTypeDisplayStringNum);
			for (DestinationType checkType:enabledTypes)
			{
				if (checkType.equals(curDestinationType))
				{
					destinationTypeCombo.add(curDestinationTypeDisplayString);
					destinationTypeComboMapping.put(curDestinationTypeDisplayString, curDestinationType);
					break;
				}
			}
		}
		// Falls back to the first enabled type when nothing was selected before or the previous
		// type is no longer enabled. In that case enabledTypes must be non-empty, or indexing it
		// throws.
		if (previousSelection == null || !destinationTypeComboMapping.containsValue(previousSelection))
			previousSelection = enabledTypes[0];
		// Example: CD/DVD was selected and enabledTypes is {kIndelibleCloudDestination,
		// kVolumeDestination}. The mapping no longer holds CD/DVD, so element 0 of the argument,
		// Indelible Cloud, is selected, even if Volume appears first in the combo.
		setDestinationType(previousSelection);
	}
}
