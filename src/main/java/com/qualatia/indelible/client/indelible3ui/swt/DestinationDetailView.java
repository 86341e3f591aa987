/*
 * Shows the details of one backup destination with SWT widgets. A top-level StackLayout switches
 * between a centred prompt label, used when no destination is selected, and a form. The form has
 * an info strip above a tab folder with Restore, Compare, History and Manage tabs. Button
 * listeners on the explorer tabs call into a DestinationDetailController, which drives the view
 * back through the DestinationDetailViewIF methods. Those methods mostly forward values to the
 * info panels or the restore explorer. setModel hands one model, plus its history and manage
 * sub-models, to the controller and child views, and setDestination chooses which top control is
 * visible.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.DestinationDetailController;
import com.qualatia.indelible.client.indelible3ui.DestinationDetailModel;
import com.qualatia.indelible.client.indelible3ui.DestinationDetailViewIF;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.PassPhraseChangeModel;
import com.qualatia.indelible.client.indelible3ui.PassPhraseChangeViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.RoundShadedButton;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class DestinationDetailView extends Composite implements DestinationDetailViewIF {
	/**
	 * Built in a field initializer, so the controller receives this view before the constructor
	 * body runs and while every widget field is still null.
	 */
	private DestinationDetailController controller = new DestinationDetailController(this);
	private DestinationDetailModel model;
	/**
	 * Installed as this composite's layout; its topControl decides whether selectedComposite or
	 * unselectedComposite is visible, and each change needs a layout() call to take effect.
	 */
	private StackLayout mainLayout = new StackLayout();
	private RoundShadedButton changePasswordButton;
	private Label selectDestinationLabel;
	private Composite unselectedComposite;
	private Composite selectedComposite;
	private DestinationManageView manageView;
	private DestinationExplorerView restoreExplorer;
	private DestinationExplorerView compareExplorer;
	private HistoryView historyView;
	private IndelibleTabFolder destinationTabFolder;
	private Composite destinationInfoComposite;
	/**
	 * Inner stack for the info strip, switching between the general panel and the media-set panel.
	 */
	private StackLayout destinationInfoStackLayout;
	private DestinationInfoPanel destinationInfoPanel;
	private CDDVDDestinationInfoPanel cdDVDDestinationInfoPanel;
	/**
	 * Create the composite.
	 */
	public DestinationDetailView(Composite parent, int style) {
		super(parent, style);
		setLayout(mainLayout);
		
		selectedComposite = new Composite(this, SWT.NONE);
		selectedComposite.setLayout(new FormLayout());
		// INHERIT_FORCE makes child widgets paint with this composite's background, the white set
		// on the next line, rather than their own defaults.
		setBackgroundMode(SWT.INHERIT_FORCE);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		destinationInfoComposite = new Composite(selectedComposite, SWT.NONE);
		FormData fd_destinationInfoComposite = new FormData();
		// With only left and right attachments and no top or bottom, the info strip sits at the
		// top at its preferred height, and the tab folder's top is attached below it.
		fd_destinationInfoComposite.left = new FormAttachment(0);
		fd_destinationInfoComposite.right = new FormAttachment(100);
		destinationInfoComposite.setLayoutData(fd_destinationInfoComposite);
		
		
		destinationInfoStackLayout = new StackLayout();
		destinationInfoComposite.setLayout(destinationInfoStackLayout);
		
		destinationInfoPanel = new DestinationInfoPanel(destinationInfoComposite, SWT.NONE);
		cdDVDDestinationInfoPanel = new CDDVDDestinationInfoPanel(destinationInfoComposite, SWT.NONE);
		
		// The media-set panel is shown first; showMediaSetInfo(false) is what switches the strip
		// to the general panel.
		destinationInfoStackLayout.topControl = cdDVDDestinationInfoPanel;
		
		destinationTabFolder = new IndelibleTabFolder(selectedComposite, SWT.NONE);
		destinationTabFolder.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		FormData fd_destinationTabFolder = new FormData();
		fd_destinationTabFolder.top = new FormAttachment(destinationInfoComposite);
		fd_destinationTabFolder.bottom = new FormAttachment(100);
		fd_destinationTabFolder.right = new FormAttachment(100);
		fd_destinationTabFolder.left = new FormAttachment(0);
		destinationTabFolder.setLayoutData(fd_destinationTabFolder);
		
		restoreExplorer = new DestinationExplorerView(destinationTabFolder, SWT.NONE);
		restoreExplorer.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		restoreExplorer.setBackgroundMode(SWT.INHERIT_FORCE);
		// Only the restore explorer shows a change-password button; the compare explorer hides its
		// own below.
		restoreExplorer.setChangePasswordButtonVisible(true);
		restoreExplorer.addActionButtonListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.restoreButtonPressed();
			}
		});
		restoreExplorer.setActionButtonText(__("Restore"));
		restoreExplorer.addChangePasswordButtonListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.changePasswordButtonPressed();
			}
		});
		restoreExplorer.setChangePasswordButtonText(__("Change Password"));
		IndelibleTabItem restoreViewTabItem = new IndelibleTabItem(destinationTabFolder, SWT.NONE);
		restoreViewTabItem.setControl(restoreExplorer);
		restoreViewTabItem.setText(__("Restore"));
		
		

		unselectedComposite = new Composite(this, SWT.NONE);
		unselectedComposite.setLayout(new GridLayout(1, false));
		
		selectDestinationLabel = new Label(unselectedComposite, SWT.NONE);
		selectDestinationLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		selectDestinationLabel.setAlignment(SWT.CENTER);
		selectDestinationLabel.setText(__("Please select a destination to view details or restore/compare files"));
		
		// The tab items are added in order Restore, Compare, History, Manage, so the call to
		// showItem(0) below selects Restore.
		compareExplorer = new DestinationExplorerView(destinationTabFolder, SWT.NONE);
		compareExplorer.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compareExplorer.setBackgroundMode(SWT.INHERIT_FORCE);
		
		compareExplorer.setChangePasswordButtonVisible(false);
		compareExplorer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.compareToButtonPressed();
			}
		});
		compareExplorer.setActionButtonText(__("Compare"));
		IndelibleTabItem compareViewTabItem = new IndelibleTabItem(destinationTabFolder, SWT.NONE);
		compareViewTabItem.setControl(compareExplorer);
		compareViewTabItem.setText(__("Compare"));
		
		historyView = new HistoryView(destinationTabFolder, SWT.NONE);
		IndelibleTabItem historyViewTabItem = new IndelibleTabItem(destinationTabFolder, SWT.NONE);
		historyViewTabItem.setControl(historyView);
		historyViewTabItem.setText(__("History"));
		
		manageView = new DestinationManageView(destinationTabFolder, SWT.NONE);
		IndelibleTabItem manageViewTabItem = new IndelibleTabItem(destinationTabFolder, SWT.NONE);
		manageViewTabItem.setControl(manageView);
		manageViewTabItem.setText(__("Manage"));
		
		destinationTabFolder.showItem(0);
		// The prompt stays visible until setDestination receives a non-null destination.
		mainLayout.topControl = unselectedComposite;
		layout();
	}

	/**
	 * Clears the state of both explorers only; the history and manage views are left as they are.
	 */
	public void reset()
	{
		restoreExplorer.reset();
		compareExplorer.reset();
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * The controller gets the model before the child views. A null model would throw at
	 * getHistoryModel after the controller and the field have already been set.
	 */
	public void setModel(DestinationDetailModel model)
	{
		controller.setModel(model);
		this.model = model;
		historyView.setModel(model.getHistoryModel());
		restoreExplorer.setModel(model);
		compareExplorer.setModel(model);
		manageView.setModel(model.getDestinationManageModel());
	}

	@Override
	public void setDestination(BackupDest destination)
	{
		// A null destination only switches back to the prompt; the info panel and both explorers
		// keep the previous destination's data.
		if (destination != null)
		{
			destinationInfoPanel.setDestination(destination);
			restoreExplorer.setDestination(destination);
			compareExplorer.setDestination(destination);
			// Children are updated before the selected form is made visible, so it does not appear
			// with stale data.
			mainLayout.topControl = selectedComposite;
		}
		else
			mainLayout.topControl = unselectedComposite;
		// Required for either branch, because changing topControl alone does not re-lay out the
		// stacked composites.
		layout();		
	}
	
	@Override
	public void setFreeSpacePercentage(double percentage)
	{
		destinationInfoPanel.setFreeSpacePercentage(percentage);
	}

	@Override
	public void setTotalSpace(long bytes)
	{
		destinationInfoPanel.setTotalSpace(bytes);
	}

	@Override
	public void setUsedSpace(long bytes)
	{
		destinationInfoPanel.setUsedSpace(bytes);
	}

	@Override
	public void setFreeSpace(long bytes)
	{
		destinationInfoPanel.setFreeSpace(bytes);
	}

	@Override
	public void showFreeSpace(boolean show)
	{
		destinationInfoPanel.showFreeSpace(show);
	}

	@Override
	public void showMediaSetInfo(boolean show)
	{
		// For example, show=true brings the media-set panel (name and volume count) to the front,
		// and show=false shows the general panel with the space figures.
		if (show)
			destinationInfoStackLayout.topControl = cdDVDDestinationInfoPanel;
		else
			destinationInfoStackLayout.topControl = destinationInfoPanel;
		// Only the inner composite is laid out again, since the outer stack's top control does not
		// change here.
		destinationInfoComposite.layout();
	}

	@Override
	public void setMediaSetName(String name)
	{
		cdDVDDestinationInfoPanel.setMediaSetName(name);
	}

	@Override
	public void setMediaSetNumVolumes(int mediaSetVolumes)
	{
		cdDVDDestinationInfoPanel.setMediaSetNumVolumes(mediaSetVolumes);
	}

	@Override
	public PassPhraseChangeViewIF.PassPhraseChangeReturnCode showChangePasswordDialog(PassPhraseChangeModel changeModel)
	{
		// SWT.SHEET asks for a sheet-style dialog attached to this view's shell; the return code
		// from open() is passed straight back to the caller.
		PassPhraseChangeDialog changeDialog = new PassPhraseChangeDialog(getShell(), SWT.SHEET);
		changeDialog.setModel(changeModel);
		return changeDialog.open();
	}

	@Override
	public void showPasswordChangeFailed()
	{
		// The warning uses this view's shell as parent and supplies a title, a message and a
		// single OK label.
		MVCFactory.getMVCFactory().runWarningAlertSheet(__("Password change failed"), __("An error occured while changing the password"), __("OK"), null, getShell());
	}

	@Override
	public void enableChangePasswordButton(boolean enable)
	{
		// Only the restore explorer has a visible change-password button, so only it is toggled.
		restoreExplorer.enableChangePasswordButton(enable);
	}

	@Override
	public void reloadCheckBoxes()
	{
		// Checkboxes are reloaded first and the destination is then fetched again.
		restoreExplorer.reloadCheckBoxes();
		try {
			restoreExplorer.updateDestination();
		} catch (RemoteException e) {
			// Remote and I/O failures are logged and swallowed, so the caller is not told when the
			// refresh failed.
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}
}
