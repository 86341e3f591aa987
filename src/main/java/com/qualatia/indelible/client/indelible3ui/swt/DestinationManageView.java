/*
 * Provides the SWT panel for managing one destination. It has a button to remove the destination
 * info, a button to change the password, and an embedded versions view that fills the rest of the
 * panel. Button presses go straight to a DestinationManageController, which receives this panel as
 * both of its view interfaces. The controller calls back into the panel to enable buttons, to show
 * or hide the versions view and to ask yes/no questions through warning sheets. setModel must
 * follow construction so the controller and the versions view have data, and each question method
 * returns true only when the sheet reports kDefault.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.indelible3ui.DestinationManageController;
import com.qualatia.indelible.client.indelible3ui.DestinationManageModel;
import com.qualatia.indelible.client.indelible3ui.DestinationManageViewIF;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.PassPhraseChangeModel;
import com.qualatia.indelible.client.indelible3ui.PassPhraseChangeViewIF;
import com.qualatia.indelible.client.indelible3ui.RemoveDestinationsViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class DestinationManageView extends Composite implements DestinationManageViewIF, RemoveDestinationsViewIF
{
	/**
	 * Created in the constructor and used by both button handlers and by setModel; it makes the
	 * decisions, while this class only shows widgets and dialogs.
	 */
	private DestinationManageController controller;
	private RoundShadedButton removeDestinationInfoButton;
	private ManageVersionsView manageVersionsView;
	private RoundShadedButton changePasswordButton;
	/**
	 * Create the composite.
	 */
	public DestinationManageView(Composite parent, int style) 
	{
		super(parent, style);
		setLayout(new FormLayout());
		
		// Pinned to the top right corner with a 10 pixel margin; the other two children are placed
		// relative to it.
		removeDestinationInfoButton = new RoundShadedButton(this, SWT.NONE);
		removeDestinationInfoButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeDestinationInfoButtonPressed();
			}
		});
		FormData fd_removeDestinationInfoButton = new FormData();
		fd_removeDestinationInfoButton.right = new FormAttachment(100, -10);
		fd_removeDestinationInfoButton.top = new FormAttachment(0, 10);
		fd_removeDestinationInfoButton.right = new FormAttachment(100, -10);
		removeDestinationInfoButton.setLayoutData(fd_removeDestinationInfoButton);
		removeDestinationInfoButton.setText(Internationalization.__("Remove Destination Info"));
		// The controller receives this object for both of its view interfaces, so its callbacks,
		// such as enableRemoveDestinationInfoButton or shouldRemoveOperationSets, land back in
		// this class.
		controller = new DestinationManageController(this, this);	
		
		changePasswordButton = new RoundShadedButton(this, SWT.NONE);
		changePasswordButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				changePasswordButtonPressed();
			}
		});
		FormData fd_changePasswordButton = new FormData();
		// The left edge lines up with the remove button and the top sits 6 pixels below it, so the
		// two buttons form a left-aligned column at the right side.
		fd_changePasswordButton.left = new FormAttachment(removeDestinationInfoButton, 0, SWT.LEFT);
		fd_changePasswordButton.top = new FormAttachment(removeDestinationInfoButton, 6);
		changePasswordButton.setLayoutData(fd_changePasswordButton);
		changePasswordButton.setText(Internationalization.__("Change password"));

		manageVersionsView = new ManageVersionsView(this, SWT.NONE);
		FormData fd_manageVersionsView = new FormData();
		// Fills the full width and everything from 6 pixels below the password button down to the
		// bottom edge.
		fd_manageVersionsView.top = new FormAttachment(changePasswordButton, 6);
		fd_manageVersionsView.left = new FormAttachment(0);
		fd_manageVersionsView.right = new FormAttachment(100);
		fd_manageVersionsView.bottom = new FormAttachment(100);
		manageVersionsView.setLayoutData(fd_manageVersionsView);

	}

	protected void changePasswordButtonPressed() 
	{
		controller.changePasswordButtonPressed();
	}

	protected void removeDestinationInfoButtonPressed() 
	{
		controller.removeDestinationInfoPressed();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Passes the whole model to the controller but only its versions sub-model to the embedded
	 * view; model must not be null because getManageVersionsModel is called on it.
	 */
	public void setModel(DestinationManageModel model)
	{
		controller.setModel(model);
		manageVersionsView.setModel(model.getManageVersionsModel());
	}

	@Override
	public void showManageVersionsView(boolean show)
	{
		manageVersionsView.setVisible(show);
	}

	@Override
	public void enableRemoveDestinationInfoButton(boolean enable) 
	{
		removeDestinationInfoButton.setEnabled(enable);
	}

	@Override
	public boolean showCurrentSetRunningOrQueued() 
	{
		// Runs a Yes/No warning sheet on this panel's shell; only a kDefault result counts as yes,
		// and any other result returns false.
		MVCFactory.DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Operation already executing"), 
				Internationalization.__("This operation is either already running or about to be run.  Would you like to have it run again when the other sets that have already been queued finish?"), 
				Internationalization.__("Yes"), Internationalization.__("No"), this.getShell());
		if (returnVal == MVCFactory.DialogReturn.kDefault)
			return true;
		
		return false;
	}

	@Override
	public boolean shouldQueueJob() 
	{
		MVCFactory.DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Other operation already executing"), 
				Internationalization.__("Another operation is currently executing.  Would you like for the backup you just selected to run after the other operation has finished?"), 
				Internationalization.__("Yes"), Internationalization.__("No"), this.getShell());
		if (returnVal == MVCFactory.DialogReturn.kDefault)
			return true;
		
		return false;

	}

	@Override
	public boolean shouldRemoveOperationSets(OperationSet[] operationSetsForDestination) 
	{
		// Requires at least one set, because element 0 seeds the string before the loop appends
		// the rest; each name is single-quoted and comma separated, so sets A and B give 'A', 'B'.
		String operationSets = "'"+operationSetsForDestination[0].getName()+"'";
		for (int addOperationSetNum = 1; addOperationSetNum < operationSetsForDestination.length; addOperationSetNum ++)
		{
			operationSets +=", '"+operationSetsForDestination[addOperationSetNum].getName()+"'";
		}
		// Argument 0 is the quoted name list and argument 1 the set count; the choice patterns
		// pick the singular wording for a count of 1 and the plural above 1, so two sets read
		// 'operation sets' and 'sets are removed'.
		String infoString = MessageFormat.format(
				Internationalization.__("This destination is in use by the operation {1, choice, 0<set|1<sets} {0} - if the operation {1, choice, 0<set is|1<sets are} removed the destination will no longer appear in the list.  If the operation {1, choice, 0<set is|1<sets are} not removed, the destination will remain in the list and the destination info will be recreated when you use it.  Would you like to remove the operation {1, choice, 0<set|1<sets}?"), 
				operationSets, operationSetsForDestination.length);
		MVCFactory.DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Destination in use"), 
				infoString, 
				Internationalization.__("Yes"), Internationalization.__("No"), this.getShell());
		if (returnVal == MVCFactory.DialogReturn.kDefault)
			return true;
		
		return false;
	}

	@Override
	public boolean shouldRemoveDestinationInfo()
	{
		// Confirmation before an irreversible removal; only kDefault makes the controller go
		// ahead.
		MVCFactory.DialogReturn returnVal = MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Really remove the destination info?"), 
				Internationalization.__("Removing the destination info cannot be undone.  After removing the destination info, all backup/synchronization specific meta data and old versions will be removed.  Backed up data and other data will remain.  Do you want to remove the destination info?"), 
				Internationalization.__("Yes"), Internationalization.__("No"), this.getShell());
		if (returnVal == MVCFactory.DialogReturn.kDefault)
			return true;
		
		return false;
	}

	@Override
	public void enableChangePasswordButton(boolean enable) 
	{
		changePasswordButton.setEnabled(enable);
	}

	@Override
	public PassPhraseChangeViewIF.PassPhraseChangeReturnCode showChangePasswordDialog(PassPhraseChangeModel changeModel) 
	{
		// Opens the password dialog as a sheet on this panel's shell and hands its result code
		// unchanged back to the controller.
		PassPhraseChangeDialog changeDialog = new PassPhraseChangeDialog(this.getShell(), SWT.SHEET);
		changeDialog.setModel(changeModel);
		return changeDialog.open();
	}

	@Override
	public void showPasswordChangeFailed() 
	{
		// Only an OK label is given, with null for the second button, and the result is ignored
		// since there is no choice to act on.
		MVCFactory.getMVCFactory().runWarningAlertSheet(
				Internationalization.__("Password change failed"), 
				Internationalization.__("An error occured while changing the password"),
				Internationalization.__("OK"), null, getShell());
	}

}
