/*
 * Builds the operation-set screen: a scrollable list of sets on the left, a right pane that stacks
 * a detail view over a welcome view, and a bottom bar holding a detail-level combo, add, duplicate
 * and delete buttons, and save and revert buttons. Widget events go either to the
 * OperationSetInfoController created in the constructor or to the list itself. The controller
 * calls back through the interface methods to enable buttons, switch panes and scroll the list. It
 * also asks the user questions through MVCFactory alert sheets, whose button results are mapped to
 * dispositions or booleans. setModel must run before any method that reads the model, and a
 * one-shot flag records delete presses until they are reported.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.MVCFactory.DialogReturn;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailViewIF.DetailView;
import com.qualatia.indelible.client.indelible3ui.OperationSetDetailViewIF.UIBackupType;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoController;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoListViewIF.OperationSetInfoListDetailLevel;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoModel;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoViewIF;
import com.qualatia.indelible.client.indelible3ui.PassPhraseEntryViewIF.PassPhraseReturnCode;
import com.qualatia.indelible.client.indelible3ui.ScheduleEvent;
import com.qualatia.indelible.client.indelible3ui.swt.IndelibleSWTResources.ButtonIconIdentifier;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.AddButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ImageButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OperationSetInfoView extends Composite implements OperationSetInfoViewIF 
{
	/**
	 * Mirrors the last value given to enableAddButton, so getAddEnabled can report it without
	 * asking the widget.
	 */
	private boolean addEnabled;
	/**
	 * Null until setModel runs; duplicateSetPressed, deleteSetPressed and showPassPhraseEntrySheet
	 * dereference it, while isEditing treats null as not editing.
	 */
	private OperationSetInfoModel model;
	private OperationSetInfoController controller;
	private OperationSetInfoList infoList;
	private ScrolledComposite infoListScroller;	
	private AddButton addButton;
	private OperationSetDetailView detailView;
	private RoundShadedButton saveButton;
	private RoundShadedButton revertButton;
	private Combo detailLevelCombo;
	private ImageButton deleteButton;
	private ImageButton duplicateButton;
	private Composite infoComposite;
	private StackLayout infoStackLayout;
	private OperationSetsWelcomeView welcomeView;

	/**
	 * Set by deleteSetPressed; deleteButtonPressed() resets it to false once it has reported it.
	 */
	private boolean deleteButtonPressed;
	/**
	 * Widgets are created in an order set by the FormAttachments: the label attaches to the
	 * scroller, the combo to the label, add and save to the combo, revert to save, duplicate to
	 * add, and delete to duplicate. The anonymous listeners read the controller field only when an
	 * event fires, so assigning it later in the constructor still works.
	 */
	public OperationSetInfoView(Composite parent, int style) 
	{
		super(parent, style);
		addEnabled = false;
		deleteButtonPressed = false;
		// Forces every child to draw with this composite's background instead of its own.
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		setLayout(new FormLayout());
		
		// Created before its layout data is complete so that the label can attach below it; its
		// FormData is set further down, and its bottom edge is set only once the combo exists.
		infoListScroller = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL);

		
		Label detailLevelLabel = new Label(this, SWT.NONE);
		FormData fd_detailLevelLabel = new FormData();
		fd_detailLevelLabel.left = new FormAttachment(0, 6);
		fd_detailLevelLabel.top = new FormAttachment(infoListScroller, 5);
		detailLevelLabel.setLayoutData(fd_detailLevelLabel);
		detailLevelLabel.setText(Internationalization.__("Detail level:")); //$NON-NLS-1$
		
		detailLevelCombo = new Combo(this, SWT.READ_ONLY);
		detailLevelCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.detailLevelSelected();
			}
		});
		FormData fd_detailLevelCombo = new FormData();
		fd_detailLevelCombo.left = new FormAttachment(detailLevelLabel);
		fd_detailLevelCombo.bottom = new FormAttachment(100, -2);
		detailLevelCombo.setLayoutData(fd_detailLevelCombo);
		// The item order Low, Medium, High gives indexes 0, 1 and 2, which setListDetailLevel and
		// getListDetailLevel both rely on.
		detailLevelCombo.setItems(new String[] {Internationalization.__("Low"), Internationalization.__("Medium"), Internationalization.__("High")}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		detailLevelCombo.select(0);		
		
		addButton = new AddButton(this, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// After the controller has created the new set, the detail view's list is
				// refreshed with true.
				newSetPressed();
				detailView.updateList(true);
			}
		});
		FormData fd_addButton = new FormData();
		// Centred vertically on the combo, with its right edge aligned to the scroller's right
		// edge, so add sits at the bottom-right of the list column.
		fd_addButton.top = new FormAttachment(detailLevelCombo, 0, SWT.CENTER);
		fd_addButton.right = new FormAttachment(infoListScroller, 0, SWT.RIGHT);
		addButton.setLayoutData(fd_addButton);
		
		
		saveButton = new RoundShadedButton(this, SWT.NONE);
		saveButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				saveSetPressed();
			}
		});
		FormData fd_saveButton = new FormData();
		fd_saveButton.top = new FormAttachment(detailLevelCombo, 0, SWT.CENTER);
		// Save is pinned 10 pixels from the right edge, and revert is placed 10 pixels to its
		// left.
		fd_saveButton.right = new FormAttachment(100, -10);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText(Internationalization.__("Save")); //$NON-NLS-1$
				
		revertButton = new RoundShadedButton(this, SWT.NONE);
		revertButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.revertButtonPressed();
			}
		});
		FormData fd_revertButton = new FormData();
		fd_revertButton.top = new FormAttachment(saveButton, 0, SWT.TOP);
		fd_revertButton.right = new FormAttachment(saveButton, -10);
		revertButton.setLayoutData(fd_revertButton);
		revertButton.setText(Internationalization.__("Revert")); //$NON-NLS-1$
		FormData fd_infoList = new FormData();
		// The list column is 350 pixels wide; its right edge is attached at 352 pixels from the
		// left.
		fd_infoList.width = 350;
		fd_infoList.top = new FormAttachment(0);
		fd_infoList.left = new FormAttachment(0);
		fd_infoList.right = new FormAttachment(0, 352);
		infoListScroller.setLayoutData(fd_infoList);
		infoListScroller.setLayout(new FillLayout());

		// The list receives the same style bits that were passed to this view.
		infoList = new OperationSetInfoList(infoListScroller, style);
		infoListScroller.setContent(infoList);
		// Each scroll-arrow click moves the list by 10 pixels.
		infoListScroller.getVerticalBar().setIncrement(10);
		// The controller receives this view as its view; its model arrives later through setModel.
		controller = new OperationSetInfoController(this);
		
		infoComposite = new Composite(this, SWT.NONE);
		infoStackLayout = new StackLayout();
		infoComposite.setLayout(infoStackLayout);
		
		FormData fd_composite = new FormData();
		// The right pane runs from the scroller's right edge to this composite's right edge, and
		// from the top to the scroller's bottom, so it always matches the list's height.
		fd_composite.bottom = new FormAttachment(infoListScroller, 0, SWT.BOTTOM);
		fd_composite.right = new FormAttachment(100);
		fd_composite.left = new FormAttachment(infoListScroller);
		fd_composite.top = new FormAttachment(0);
		infoComposite.setLayoutData(fd_composite);
		
		// Clicking the detail view's start button is routed through startBackupButtonPressed to
		// the controller.
		detailView = new OperationSetDetailView(infoComposite, SWT.NONE);
		detailView.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				startBackupButtonPressed();
			}
		});
		// The detail view is shown first; the welcome view created next stays hidden until
		// showWelcomeScreen(true).
		infoStackLayout.topControl = detailView;
		
		welcomeView = new OperationSetsWelcomeView(infoComposite, SWT.NONE);
		
		// The list ends 2 pixels above the combo, and the combo is pinned 2 pixels above the
		// bottom, so the list takes the remaining height.
		fd_infoList.bottom = new FormAttachment(detailLevelCombo, -2);
		
		duplicateButton = new ImageButton(this, SWT.NONE);
		duplicateButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				duplicateSetPressed();
			}
		});
		FormData fd_duplicateButton = new FormData();
		fd_duplicateButton.top = new FormAttachment(addButton, 0, SWT.CENTER);
		fd_duplicateButton.right = new FormAttachment(addButton, -10);
		duplicateButton.setLayoutData(fd_duplicateButton);
		duplicateButton.setImagePack(ButtonIconIdentifier.kDuplicateButton);
		
		deleteButton = new ImageButton(this, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				deleteSetPressed();
			}
		});
		FormData fd_deleteButton = new FormData();
		fd_deleteButton.top = new FormAttachment(duplicateButton, 0, SWT.TOP);
		fd_deleteButton.right = new FormAttachment(duplicateButton, -10);
		deleteButton.setLayoutData(fd_deleteButton);
		deleteButton.setImagePack(ButtonIconIdentifier.kDeleteButton);
	}

	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Hands the model to the list, detail view, welcome view and controller. The detail view gets
	 * only the detail sub-model, so a null model throws here.
	 */
	@Override
	public void setModel(OperationSetInfoModel model) 
	{
		this.model = model;
		if (infoList != null)
			infoList.setModel(model);
		if (detailView != null)
			detailView.setModel(model.getDetailModel());
		if (welcomeView != null)
			welcomeView.setModel(model);
		controller.setModel(model);
	}

	@Override
	public void setOperationSetAtIndex(int curOperationSetNum,
			OperationSet setAtIndex, ExecutionPlanStatus[] statuses) 
	{
		infoList.setOperationSetAtIndex(curOperationSetNum, setAtIndex, statuses);
		
	}

	/**
	 * Maps the three-button sheet: the default Save gives kSaveSet, the alternate Cancel gives
	 * kAbort, and the other button, Run without saving, gives kRunWithoutSaving. Any other result
	 * raises InternalError.
	 */
	@Override
	public RunSetDisposition shouldSaveBeforeRunning()
	{
		DialogReturn dialogVal = MVCFactory.getMVCFactory().runInformationalAlertSheet(Internationalization.__("Save Set before running?"), Internationalization.__("You have made changes to the current set.  Would you like to save those changes or run without saving?"), Internationalization.__("Save"), Internationalization.__("Cancel"), Internationalization.__("Run without saving"), this.getShell());	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		switch(dialogVal)
		{
		case kDefault:
			return RunSetDisposition.kSaveSet;
	
		case kAlternate:
			return RunSetDisposition.kAbort;
			
		case kOther:
			return RunSetDisposition.kRunWithoutSaving;

		default:
			throw new InternalError("Got unexpected return value"); //$NON-NLS-1$
		}
	}

	@Override
	public Shell getViewShell() 
	{
		return this.getShell();
	}

	/**
	 * Returns true only when the user picks the default Yes button; No or any other result gives
	 * false.
	 */
	@Override
	public boolean showCurrentSetRunningOrQueued() 
	{
		DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(Internationalization.__("Backup set already executing"), Internationalization.__("This backup set is either already running or about to be run.  Would you like to have it run again when the other sets that have already been queued finish?"), Internationalization.__("Yes"), Internationalization.__("No"), this.getShell());  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
		if (returnVal == DialogReturn.kDefault)
			return true;
		return false;
	}

	/**
	 * As with the running-set question, only the default Yes button queues the job.
	 */
	@Override
	public boolean shouldQueueJob() 
	{
		DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(Internationalization.__("Other operation already executing"), Internationalization.__("Another operation is currently executing.  Would you like for the backup you just selected to run after the other operation has finished?"), Internationalization.__("Yes"), Internationalization.__("No"), this.getShell()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (returnVal == DialogReturn.kDefault)
			return true;
		return false;
	}

	/**
	 * Opens a sheet dialog bound to the model's pass-phrase sub-model and returns the code the
	 * dialog gives when it closes.
	 */
	@Override
	public PassPhraseReturnCode showPassPhraseEntrySheet() 
	{
		PassPhraseEntryDialog dialog = new PassPhraseEntryDialog(getShell(), SWT.SHEET);
		dialog.setModel(model.getPassPhraseEntryModel());
		return dialog.open();
	}

	@Override
	public void showPasswordDoesntMatchOld() 
	{
		
	}

	/**
	 * An informational sheet with only an OK button; the second and third button labels are null,
	 * and the result is ignored.
	 */
	@Override
	public void showDestinationDoesntExistDialog(String destinationName) 
	{
		String message = MessageFormat.format(Internationalization.__("The destination folder {0} does not exist.  Please choose another destination or create the folder"), destinationName); //$NON-NLS-1$
		MVCFactory.getMVCFactory().runInformationalAlertSheet(Internationalization.__("Destination folder does not exist"), message, Internationalization.__("OK"), null, null, this.getShell()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void showDestinationNotDirectoryDialog(String destinationName) 
	{
		// The destination name is substituted for {0} in the translated message.
		String message = MessageFormat.format(Internationalization.__("The destination chosen, {0}, is not a folder.  Please choose another destination"), destinationName); //$NON-NLS-1$
		MVCFactory.getMVCFactory().runInformationalAlertSheet(Internationalization.__("Destination is not a folder"), message, Internationalization.__("OK"), null, null, this.getShell()); //$NON-NLS-1$ //$NON-NLS-2$ 
	}

	/**
	 * True only when the user confirms with OK, the default button; Cancel gives false.
	 */
	@Override
	public boolean showDestinationNotEmptyDialog() 
	{
		DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(Internationalization.__("Destination Not Empty"), Internationalization.__("The destination that you have selected is not empty.  Files in this directory may be DELETED as a part of the backup process"), Internationalization.__("OK"), Internationalization.__("Cancel"), getShell());	//$NON-NLS-1$ //$NON-NLS-2$
		if (returnVal == DialogReturn.kDefault)
			return true;
        return false;
	}

	@Override
	public void startBackupButtonPressed() 
	{
		controller.startBackupButtonPressed();
	}

	@Override
	public void enableSaveButton(boolean enabled)
	{
		saveButton.setEnabled(enabled);
	}

	@Override
	public void enableStartButton(boolean enable) 
	{
		detailView.enableStartButton(enable);
	}

	@Override
	public void enableRevertButton(boolean enabled) 
	{
		revertButton.setEnabled(enabled);
	}

	/**
	 * When the set is savable, three buttons are shown: Save (default) gives kSave, Cancel
	 * (alternate) gives kCancel, and Discard (other) gives kDiscard. Otherwise only two are shown:
	 * Cancel (default) gives kCancel and Discard (alternate) gives kDiscard.
	 */
	@Override
	public SwitchSetDisposition showShouldSaveDialog(boolean currentSetSavable) 
	{
		if (currentSetSavable)
		{
			try
			{
				switch(MVCFactory.getMVCFactory().runWarningAlertSheet(Internationalization.__("Save Changes?"), Internationalization.__("The set you have been editing has unsaved changes.  Would you like to save them, discard them or cancel the action?"), Internationalization.__("Save"), Internationalization.__("Cancel"), Internationalization.__("Discard"), getShell())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				{
				case kDefault:
					return SwitchSetDisposition.kSave;

				case kAlternate:
					return SwitchSetDisposition.kCancel;

				case kOther:
					return SwitchSetDisposition.kDiscard;
						
				default:
					break;
				}
			}
			catch (NullPointerException npe)
			{
				// Treated as a cancel
			}
		}
		else
		{
			try
			{
				switch(MVCFactory.getMVCFactory().runWarningAlertSheet(Internationalization.__("Discard Changes?"), Internationalization.__("The set you have been editing has unsaved changes but is not savable.  Would you like to discard your changes or cancel your action?"), Internationalization.__("Cancel"), Internationalization.__("Discard"), getShell())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				{
				case kDefault:
					return SwitchSetDisposition.kCancel;

				case kAlternate:
					return SwitchSetDisposition.kDiscard;
										
				default:
					break;
				}
			}
			catch (NullPointerException npe)
			{
				// Treated as a cancel
			}
		}
		// Reached for any unmatched dialog result in either branch, so anything unexpected becomes
		// a cancel.
		return SwitchSetDisposition.kCancel;
	}

	/**
	 * Cancel is the default button here, so the default result gives false and only the alternate
	 * OK gives true; for example, confirming the deletion of the set named "Daily" returns true.
	 */
	@Override
	public boolean showCheckDeleteSetDialog(String name) 
	{
		DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(Internationalization.__("Confirm delete saved set"), MessageFormat.format(Internationalization.__("Do you really want to delete the set named {0}?"), name), Internationalization.__("Cancel"), Internationalization.__("OK"), getShell());	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		if (returnVal == DialogReturn.kDefault)
			return false;
		else if (returnVal == DialogReturn.kAlternate)
			return true;
		return false;
	}

	@Override
	public boolean showDiscardUnnamedSetDialog() 
	{
		return false;
	}

	@Override
	public boolean canSwitchSets() 
	{
		return controller.canSwitchSets();
	}

	/**
	 * Returns false with no model instead of throwing, so it can be asked before setModel.
	 */
	@Override
	public boolean isEditing()
	{
		if (model == null)
			return false;
		return model.isEditing();
	}

	@Override
	public boolean exitAppPressed() 
	{
		return controller.exitAppPressed();
	}

	/**
	 * Sets the scroller's origin to the member's location in list coordinates, which brings that
	 * member to the top-left of the viewport.
	 */
	@Override
	public void scrollInfoListTo( int switchToNum) 
	{
        Point displayPoint = infoList.getLocationForMember(switchToNum); 
        infoListScroller.setOrigin(displayPoint);
	}

	@Override
	public boolean isVisible(int checkNum) 
	{
		// True only when both the top-left and bottom-right corners lie in the viewport, in
		// content coordinates. Rectangle.contains excludes the far edge, so the member's last
		// pixel is checked. Example: origin y 100, height 200; a member at y 250, height 50 ends
		// at 299 and returns true.
		Rectangle checkBounds = infoList.getBoundsForMember(checkNum);
		Point origin = infoListScroller.getOrigin();
		Point scrollerSize = infoListScroller.getSize();
		Rectangle visibleRectangle = new Rectangle(origin.x, origin.y, scrollerSize.x, scrollerSize.y);
		if (visibleRectangle.contains(checkBounds.x, checkBounds.y) && visibleRectangle.contains(checkBounds.x + checkBounds.width - 1, checkBounds.y + checkBounds.height - 1))
			return true;		
		return false;
	}

	@Override
	public UIBackupType getBackupType() 
	{
		return detailView.getBackupType();
	}

	@Override
	public void newSetPressed() 
	{
		controller.newSetPressed();
	}

	@Override
	public void saveSetPressed() 
	{
		controller.saveButtonPressed();
	}

	/**
	 * Duplication is handled by the list, using the model's currently selected set number.
	 */
	@Override
	public void duplicateSetPressed() 
	{		
		infoList.duplicatePressed(model.getSelectedSetNum());
	}
	
	/**
	 * Only forwards to Composite.layout with the same arguments.
	 */
	@Override
	public void layout(boolean changed, boolean all)
	{
		super.layout(changed, all);
	}

	@Override
	public void showOperationSetDetailScreen(DetailView viewToShow)
	{
		detailView.showOperationSetDetailScreen(viewToShow);
	}

	@Override
	public void editScheduleEvent(ScheduleEvent editEvent)
	{
		detailView.editScheduleEvent(editEvent);
	}

	/**
	 * The list performs the delete for the model's selected set number.
	 */
	@Override
	public void deleteSetPressed() 
	{
		infoList.deleteButtonPressed(model.getSelectedSetNum());
		// Set after the list has handled the delete, and cleared once reported.
		deleteButtonPressed = true;
	}

	@Override
	public boolean getDoCompleteScan() 
	{
		return detailView.getDoCompleteScan();
	}

	@Override
	public boolean getCreateNewBaseLine() 
	{
		return detailView.getCreateNewBaseLine();
	}

	@Override
	public void showCreateNewBaseLine(boolean show) 
	{
		detailView.showCreateNewBaseLineButton(show);
	}

	/**
	 * Maps kLow, kMedium and kHigh to combo indexes 0, 1 and 2, then updates the list. A
	 * programmatic select sends no selection event in SWT, so controller.detailLevelSelected is
	 * not called from here.
	 */
	@Override
	public void setListDetailLevel(OperationSetInfoListDetailLevel detailLevel) 
	{
		// Stays at index 0 (Low) if the switch matches no case.
		int comboSelection = 0;
		switch (detailLevel)
		{
		case kLow:
			comboSelection = 0;
			break;
		case kMedium:
			comboSelection = 1;
			break;
		case kHigh:
			comboSelection = 2;
			break;
		}
		detailLevelCombo.select(comboSelection);
		infoList.setListDetailLevel(detailLevel);
	}

	/**
	 * Converts the combo index back to a level; index -1 (no selection) or any index outside 0 to
	 * 2 falls back to kLow.
	 */
	@Override
	public OperationSetInfoListDetailLevel getListDetailLevel() 
	{
		int comboSelection = detailLevelCombo.getSelectionIndex();
		switch (comboSelection)
		{
		case 0:
			return OperationSetInfoListDetailLevel.kLow;
	
		case 1:
			return OperationSetInfoListDetailLevel.kMedium;
			
		case 2:
			return OperationSetInfoListDetailLevel.kHigh;
		default:
			return OperationSetInfoListDetailLevel.kLow;
		}
	}

	@Override
	public void enableDeleteButton(boolean enabled) 
	{
		deleteButton.setEnabled(enabled);
	}

	@Override
	public void enableDuplicateButton(boolean enabled) 
	{
		duplicateButton.setEnabled(enabled);
	}

	/**
	 * Swaps the stack's top control, then lays out the composite, because StackLayout shows the
	 * new control only after a layout.
	 */
	@Override
	public void showWelcomeScreen(boolean show) 
	{
		if (show)
			infoStackLayout.topControl = welcomeView;
		else
			infoStackLayout.topControl = detailView;
		infoComposite.layout();
	}

	@Override
	public void showHistoryForStatus(ExecutionPlanStatus showStatus) 
	{
		// Switches the detail pane to its history view before asking it to show the given status.
		showOperationSetDetailScreen(DetailView.kHistoryView);
		detailView.showHistoryForStatus(showStatus);
	}

	@Override
	public void enableAddButton(boolean enabled) 
	{
		// The widget state and the addEnabled field are set together so that getAddEnabled stays
		// in step with the button.
		addButton.setEnabled(enabled);
		addEnabled = enabled;
	}
	
	public boolean getAddEnabled()
	{
		return addEnabled;
	}

	@Override
	public boolean deleteButtonPressed() 
	{
		// Reports the flag and clears it, so each delete is reported only once.
		if(deleteButtonPressed == true)
		{
			deleteButtonPressed = false;
			return true;
		}
		else
		{
			deleteButtonPressed = false;
			// The flag has just been cleared, so this branch returns false.
			return deleteButtonPressed;
		}
	}
}
