/*
 * Builds the SWT restore form: a destination selector, a check box for restoring into a new
 * folder, a read-only combo choosing what happens to destination files absent from the backup, and
 * Cancel and Restore buttons. Every widget selection is forwarded to a RestoreController that the
 * constructor creates last. The controller reads choices back through the RestorePanelIF getters
 * and drives the panel through enableRestoreButton, setMissingItemsAction and dismiss. setModel
 * hands one RestoreModel to both the controller and the destination selector;
 * showSinglePassPhraseEntrySheet dereferences that model, so it needs setModel to have run first.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.RestoreController;
import com.qualatia.indelible.client.indelible3ui.RestoreDialogIF;
import com.qualatia.indelible.client.indelible3ui.RestoreModel;
import com.qualatia.indelible.client.indelible3ui.RestorePanelIF;
import com.qualatia.indelible.client.indelible3ui.SinglePassPhraseEntryViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RestorePanel extends Composite implements RestorePanelIF {

	private RestoreController controller;
	private RestoreModel model;
	private Button restoreButton;
	private Button cancelButton;
	private Button createNewFolderCheckBox;
	private VolumeDirectorySelectorView volumeDirectorySelectorView;
	private Label lblFilesWhichAre;
	private Combo missingItemsCombo;
	/**
	 * Null until setParentDialog is called; dismiss does nothing while it is null.
	 */
	private RestoreDialogIF parentDialog;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public RestorePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		volumeDirectorySelectorView = new VolumeDirectorySelectorView(this, SWT.NONE);
		FormData fd_volumeDirectorySelectorView = new FormData();
		fd_volumeDirectorySelectorView.right = new FormAttachment(100, -10);
		// The 33-pixel top offset leaves room for the "Restore to:" label, which is attached above
		// the selector rather than the selector below it.
		fd_volumeDirectorySelectorView.top = new FormAttachment(0, 33);
		fd_volumeDirectorySelectorView.left = new FormAttachment(0, 10);
		volumeDirectorySelectorView.setLayoutData(fd_volumeDirectorySelectorView);
		
		Label lblRestoreTo = new Label(this, SWT.NONE);
		FormData fd_lblRestoreTo = new FormData();
		// Anchored to the selector: bottom edge 7 pixels above it, left edge flush with it.
		fd_lblRestoreTo.bottom = new FormAttachment(volumeDirectorySelectorView, -7);
		fd_lblRestoreTo.left = new FormAttachment(volumeDirectorySelectorView, 0, SWT.LEFT);
		lblRestoreTo.setLayoutData(fd_lblRestoreTo);
		lblRestoreTo.setText(Internationalization.__("Restore to:"));
		
		createNewFolderCheckBox = new Button(this, SWT.CHECK);
		createNewFolderCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.createNewFolderChecked();
			}
		});
		FormData fd_createNewFolderCheckBox = new FormData();
		fd_createNewFolderCheckBox.top = new FormAttachment(volumeDirectorySelectorView, 6);
		fd_createNewFolderCheckBox.left = new FormAttachment(0, 10);
		createNewFolderCheckBox.setLayoutData(fd_createNewFolderCheckBox);
		createNewFolderCheckBox.setText(Internationalization.__("Create a new folder to restore to"));
		
		lblFilesWhichAre = new Label(this, SWT.NONE);
		FormData fd_lblFilesWhichAre = new FormData();
		fd_lblFilesWhichAre.top = new FormAttachment(createNewFolderCheckBox, 6);
		fd_lblFilesWhichAre.left = new FormAttachment(volumeDirectorySelectorView, 0, SWT.LEFT);
		lblFilesWhichAre.setLayoutData(fd_lblFilesWhichAre);
		lblFilesWhichAre.setText(Internationalization.__("Files which are in destination but not backup:"));
		
		missingItemsCombo = new Combo(this, SWT.READ_ONLY);
		missingItemsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.missingItemsActionSelected();
			}
		});
		// Item order fixes the indices used by getMissingItemsAction and setMissingItemsAction: 0
		// is Leave, 1 Delete, 2 Move to trash.
		missingItemsCombo.setItems(new String[] {Internationalization.__("Leave"), Internationalization.__("Delete"), Internationalization.__("Move to trash")});
		// Preselecting Leave means getSelectionIndex returns 0 rather than -1 before the user
		// touches the combo.
		missingItemsCombo.select(0);
		FormData fd_missingItemsCombo = new FormData();
		// The -4 offset from the label's top lines the taller combo up with the label text beside
		// it.
		fd_missingItemsCombo.top = new FormAttachment(lblFilesWhichAre, -4, SWT.TOP);
		fd_missingItemsCombo.left = new FormAttachment(lblFilesWhichAre, 6);
		missingItemsCombo.setLayoutData(fd_missingItemsCombo);
		
		restoreButton = new Button(this, SWT.NONE);
		restoreButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.restoreButtonPressed();
			}
		});
		FormData fd_restoreButton = new FormData();
		fd_restoreButton.bottom = new FormAttachment(100, -6);
		fd_restoreButton.right = new FormAttachment(100);
		restoreButton.setLayoutData(fd_restoreButton);
		restoreButton.setText(Internationalization.__("Restore"));
		// Set here rather than with the label's other attachments because a FormAttachment needs
		// the Restore button to exist already.
		fd_lblFilesWhichAre.bottom = new FormAttachment(restoreButton, -6, SWT.TOP);
		
		cancelButton = new Button(this, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.cancelButtonPressed();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(restoreButton, 0, SWT.TOP);
		fd_cancelButton.right = new FormAttachment(restoreButton, -6);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Internationalization.__("Cancel"));
		
		// Created only after every widget exists, since the controller is given this panel. The
		// listeners above read the controller field only when an event fires, which can only
		// happen after the constructor has returned.
		controller = new RestoreController(this);
	}

	/**
	 * SWT's Composite throws on subclassing from outside SWT unless this check is overridden, so
	 * removing it breaks construction.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void setModel(RestoreModel model) {
		this.model = model;
		controller.setModel(model);
		volumeDirectorySelectorView.setModel(model.getDestination());
	}

	@Override
	public void enableRestoreButton(boolean enable) {
		restoreButton.setEnabled(enable);
	}

	@Override
	public boolean createNewFolderChecked() {
		return createNewFolderCheckBox.getSelection();
	}

	@Override
	public int getMissingItemsAction() {
		// Index into the items set in the constructor; -1 only if no item is selected.
		return missingItemsCombo.getSelectionIndex();
	}

	@Override
	public void setMissingItemsAction(int selectionIndex) {
		// SWT's Combo ignores an out-of-range index and keeps the current selection.
		missingItemsCombo.select(selectionIndex);
	}

	@Override
	public void setParentDialog(RestoreDialogIF parentDialog) {
		this.parentDialog = parentDialog;
	}

	@Override
	public void dismiss() {
		if (parentDialog != null)
			parentDialog.dismiss();
	}

	@Override
	public SinglePassPhraseEntryViewIF.PassPhraseEntryResult showSinglePassPhraseEntrySheet(
			String encryptionHint) {
		// The sheet is parented on this panel's shell. Its pass-phrase model comes from the
		// restore model, so setModel must have been called.
		SinglePassPhraseEntryDialog passPhraseEntryDialog = new SinglePassPhraseEntryDialog(this.getShell(), SWT.SHEET);
		passPhraseEntryDialog.setModel(model.getSinglePassPhraseEntryModel());
		passPhraseEntryDialog.setHint(encryptionHint);
		passPhraseEntryDialog.open();
		// Read after open returns, so the caller gets whatever result the dialog recorded.
		return passPhraseEntryDialog.getReturnCode();
		
	}
}
