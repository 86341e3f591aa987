/*
 * Builds and runs a modal registration dialog with user name and organization fields, a code split
 * into five text boxes, a trial-status label and a row of action buttons; the Uninstall button is
 * added only on Mac OS X. The view itself holds only widgets. A RegistrationInfoEntryController,
 * created in the constructor, receives button presses and code-box edits, and calls back through
 * the RegistrationInfoEntryViewIF methods to enable buttons, move focus, rewrite boxes, set the
 * trial text and record the return code. setModel must be called before open, because building the
 * code boxes reads each box's length from the model. open builds the widgets, lets the controller
 * initialise them, then runs the event loop until the shell is disposed and returns the stored
 * code.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.RegistrationInfoEntryController;
import com.qualatia.indelible.client.indelible3ui.RegistrationInfoEntryModel;
import com.qualatia.indelible.client.indelible3ui.RegistrationInfoEntryViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;
import com.qualatia.util.OSType;
import com.qualatia.util.SystemInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RegistrationInfoEntryView extends Dialog implements
		RegistrationInfoEntryViewIF {

	/**
	 * Set only through setReturnCode; open returns it, so it stays null if the shell is disposed
	 * before the controller ever sets it.
	 */
	protected RegistrationEntryStatus returnCode;
	protected Shell shell;
	private Label lblOrganization;
	private Label lblCode;
	private Button uninstallButton;
	private Button trialButton;
	private Button cancelButton;
	private Button purchaseButton;
	private Button registerButton;
	private Label trialStatusLabel;
	private Text userNameTextField;
	private Text organizationTextField;
	/**
	 * Every button handler sets this to true before calling the controller, and nothing resets it;
	 * the Windows filter in open exits the process only while it is still false.
	 */
	private boolean keep = false;
	/**
	 * The five code boxes in left-to-right order; selectField, setFieldText and getFieldText index
	 * this array, so valid field numbers are 0 to 4.
	 */
	private Text[] codeFields;
	private RegistrationInfoEntryController controller;
	/**
	 * Used by createContents to ask for each code box's length; null until setModel runs.
	 */
	private RegistrationInfoEntryModel model;

	/**
	 * Creates a new instance of this class for the given parent and style
	 * 
	 * @param parent
	 *            the shell which will be the parent of the new instance
	 */
	public RegistrationInfoEntryView(Shell parent, int style) {
		super(parent, style);
		setText(__("Registration Info Entry"));
		// No widget exists yet, so the widget-backed view methods below would hit null fields if
		// called before open runs createContents.
		controller = new RegistrationInfoEntryController(this);
	}

	/**
	 * Opens the receiver.
	 * 
	 * @return the registration entry status
	 */
	public RegistrationEntryStatus open() {

		// Widgets are built and packed before controller.show, so any view method the controller
		// calls from there finds its widgets.
		createContents();
		shell.layout();
		shell.pack();
		controller.show();

		Display display = getParent().getDisplay();

		// On Windows, closing a window without pressing one of the buttons quits the application
		if (SystemInfo.getSystemInfo().getOSType() == OSType.kWindows)
			display.addFilter(21, new Listener() {
				public void handleEvent(Event arg0) {
					if (!keep)
						System.exit(0);
				}
			});

		shell.open();

		// Blocks until the shell is disposed, for example by dismiss, and only then returns the
		// code stored through setReturnCode.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return returnCode;
	}

	/**
	 * Creates the dialog's contents
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		// Fixed starting size only; open later calls pack, which resizes the shell to the widgets'
		// preferred size.
		shell.setSize(685, 184);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		Label logoLabel = new Label(shell, SWT.NONE);
		logoLabel
				.setImage(IndelibleSWTResources
						.getSWTImage(IndelibleSWTResources.ImageIdentifier.kLogoLarge));
		FormData fd_logoLabel = new FormData();
		fd_logoLabel.top = new FormAttachment(0, 10);
		fd_logoLabel.left = new FormAttachment(0, 10);
		logoLabel.setLayoutData(fd_logoLabel);

		// The labels share one composite so they can be right-aligned against its right edge; the
		// text fields and code row attach their left side to this composite, so they start where
		// the widest label ends.
		Composite labelComposite = new Composite(shell, SWT.NONE);
		labelComposite.setLayout(new FormLayout());
		FormData fd_labelComposite = new FormData();
		fd_labelComposite.left = new FormAttachment(logoLabel, 10);
		fd_labelComposite.top = new FormAttachment(0);
		labelComposite.setLayoutData(fd_labelComposite);

		Label lblUserName = new Label(labelComposite, SWT.NONE);
		lblUserName
				.setFont(SWTMVCFactory
						.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));
		lblUserName.setText(__("User Name:"));
		FormData fd_lblUserName = new FormData();
		fd_lblUserName.right = new FormAttachment(100);
		fd_lblUserName.top = new FormAttachment(0, 20);
		lblUserName.setLayoutData(fd_lblUserName);

		lblOrganization = new Label(labelComposite, SWT.NONE);
		lblOrganization
				.setFont(SWTMVCFactory
						.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));
		FormData fd_lblOrganization = new FormData();
		fd_lblOrganization.right = new FormAttachment(lblUserName, 0, SWT.RIGHT);
		fd_lblOrganization.top = new FormAttachment(lblUserName, 26);
		lblOrganization.setLayoutData(fd_lblOrganization);
		lblOrganization.setText(__("Organization:"));

		lblCode = new Label(labelComposite, SWT.NONE);
		lblCode.setFont(SWTMVCFactory
				.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));
		FormData fd_lblCode = new FormData();
		fd_lblCode.top = new FormAttachment(lblOrganization, 23);
		fd_lblCode.right = new FormAttachment(100);
		lblCode.setLayoutData(fd_lblCode);
		lblCode.setText(__("Code:"));

		// Text fields are children of the shell, not of the label composite; the user name field
		// uses the same top offset of 20 as its label so both sit on one row.
		userNameTextField = new Text(shell, SWT.BORDER);
		userNameTextField
				.setFont(SWTMVCFactory
						.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));
		FormData fd_userNameTextField = new FormData();
		fd_userNameTextField.right = new FormAttachment(100, -10);
		fd_userNameTextField.left = new FormAttachment(labelComposite);
		fd_userNameTextField.top = new FormAttachment(0, 20);
		userNameTextField.setLayoutData(fd_userNameTextField);

		organizationTextField = new Text(shell, SWT.BORDER);
		organizationTextField
				.setFont(SWTMVCFactory
						.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));
		FormData fd_organizationTextField = new FormData();
		fd_organizationTextField.top = new FormAttachment(userNameTextField, 21);
		fd_organizationTextField.right = new FormAttachment(100, -10);
		fd_organizationTextField.left = new FormAttachment(labelComposite);
		organizationTextField.setLayoutData(fd_organizationTextField);

		Composite codeComposite = new Composite(shell, SWT.NONE);
		FormData fd_codeComposite = new FormData();
		fd_codeComposite.top = new FormAttachment(organizationTextField, 16);
		fd_codeComposite.right = new FormAttachment(100, -10);
		fd_codeComposite.left = new FormAttachment(labelComposite);
		codeComposite.setLayoutData(fd_codeComposite);
		// Nine columns hold the five code boxes plus the four dash labels between them, so
		// children must be added in the order box, dash, box and so on to land in their own
		// columns. Zero margins keep the row's edges in line with the text fields above.
		GridLayout gl_codeComposite = new GridLayout(9, false);
		gl_codeComposite.marginWidth = 0;
		gl_codeComposite.marginHeight = 0;
		codeComposite.setLayout(gl_codeComposite);

		Text codeField0 = new Text(codeComposite, SWT.BORDER);
		// Each box grabs extra horizontal space while the dashes keep their natural width, so
		// widening the dialog widens only the boxes.
		codeField0.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false, 1, 1));
		codeField0
				.setFont(SWTMVCFactory
						.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));

		Label dash0 = new Label(codeComposite, SWT.NONE);
		dash0.setText("-");

		Text codeField1 = new Text(codeComposite, SWT.BORDER);
		codeField1.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false, 1, 1));
		codeField1
				.setFont(SWTMVCFactory
						.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));

		Label dash1 = new Label(codeComposite, SWT.NONE);
		dash1.setText("-");

		Text codeField2 = new Text(codeComposite, SWT.BORDER);
		codeField2.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false, 1, 1));
		codeField2
				.setFont(SWTMVCFactory
						.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));

		Label dash2 = new Label(codeComposite, SWT.NONE);
		dash2.setText("-");

		Text codeField3 = new Text(codeComposite, SWT.BORDER);
		codeField3.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false, 1, 1));
		codeField3
				.setFont(SWTMVCFactory
						.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));

		Label dash3 = new Label(codeComposite, SWT.NONE);
		dash3.setText("-");

		Text codeField4 = new Text(codeComposite, SWT.BORDER);
		codeField4.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false, 1, 1));
		codeField4
				.setFont(SWTMVCFactory
						.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NORMAL));

		codeFields = new Text[5];

		codeFields[0] = codeField0;
		codeFields[1] = codeField1;
		codeFields[2] = codeField2;
		codeFields[3] = codeField3;
		codeFields[4] = codeField4;

		// Each box gets its own listener, built from its index as a string, the controller, the
		// box itself and the model's length for that index; this use of model is why setModel must
		// come before open.
		codeFields[0].addModifyListener(new RegCodeEntryTextFieldDelegate("0",
				controller, codeFields[0], model.getFieldLength(0)));
		codeFields[1].addModifyListener(new RegCodeEntryTextFieldDelegate("1",
				controller, codeFields[1], model.getFieldLength(1)));
		codeFields[2].addModifyListener(new RegCodeEntryTextFieldDelegate("2",
				controller, codeFields[2], model.getFieldLength(2)));
		codeFields[3].addModifyListener(new RegCodeEntryTextFieldDelegate("3",
				controller, codeFields[3], model.getFieldLength(3)));
		codeFields[4].addModifyListener(new RegCodeEntryTextFieldDelegate("4",
				controller, codeFields[4], model.getFieldLength(4)));

		// Sits below the logo in the bottom-left corner, spanning 10 to 214 pixels from the left
		// edge; the button row starts at its right side.
		trialStatusLabel = new Label(shell, SWT.NONE);
		FormData fd_trialStatusLabel = new FormData();
		fd_trialStatusLabel.top = new FormAttachment(logoLabel);
		fd_trialStatusLabel.right = new FormAttachment(0, 214);
		fd_trialStatusLabel.bottom = new FormAttachment(100, -10);
		fd_trialStatusLabel.left = new FormAttachment(0, 10);
		trialStatusLabel.setLayoutData(fd_trialStatusLabel);
		// Initial text only; the controller changes it through setTrialStatusText and hides or
		// shows it through showTrialStatusText.
		trialStatusLabel.setText(__("New Label"));
		trialStatusLabel.setForeground(getParent().getDisplay()
				.getSystemColor(SWT.COLOR_RED));

		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setLayout(new FormLayout());
		FormData fd_buttonComposite = new FormData();
		fd_buttonComposite.left = new FormAttachment(trialStatusLabel);
		fd_buttonComposite.right = new FormAttachment(100, -6);
		fd_buttonComposite.top = new FormAttachment(codeComposite, 6);
		buttonComposite.setLayoutData(fd_buttonComposite);

		// Buttons are chained right to left: Register sits at the composite's right edge and each
		// later button attaches its right side to the one before, so creation order is display
		// order counted from the right.
		registerButton = new Button(buttonComposite, SWT.NONE);
		registerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Setting keep before the controller runs means the Windows exit filter in open
				// stops exiting once any button has been used.
				keep = true;
				controller.registerButtonPressed();
			}
		});
		FormData fd_registerButton = new FormData();
		fd_registerButton.top = new FormAttachment(0);
		fd_registerButton.right = new FormAttachment(100);
		registerButton.setLayoutData(fd_registerButton);
		registerButton.setText(__("Register"));

		purchaseButton = new Button(buttonComposite, SWT.NONE);
		purchaseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				keep = true;
				controller.purchaseButtonPressed();
			}
		});
		FormData fd_purchaseButton = new FormData();
		fd_purchaseButton.top = new FormAttachment(0);
		fd_purchaseButton.right = new FormAttachment(registerButton);
		purchaseButton.setLayoutData(fd_purchaseButton);
		purchaseButton.setText(__("Purchase"));

		trialButton = new Button(buttonComposite, SWT.NONE);
		trialButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				keep = true;
				controller.trialButtonPressed();
			}
		});
		// Only the Trial button gets a fixed width, and that width differs by platform; the other
		// buttons take their preferred size.
		int width;
		if (SystemInfo.getSystemInfo().getOSType() == OSType.kMacOSX)
			width = 52;
		else
			width = 45;
		FormData fd_trialButton = new FormData();
		fd_trialButton.top = new FormAttachment(0);
		fd_trialButton.right = new FormAttachment(purchaseButton);
		fd_trialButton.width = width;
		trialButton.setLayoutData(fd_trialButton);
		trialButton.setText(__("Trial"));

		cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				keep = true;
				controller.cancelButtonPressed();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(0);
		fd_cancelButton.right = new FormAttachment(trialButton);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(__("Cancel"));

		// Created only on Mac OS X; on other systems uninstallButton stays null.
		if (SystemInfo.getSystemInfo().getOSType() == OSType.kMacOSX) {
			uninstallButton = new Button(buttonComposite, SWT.NONE);
			uninstallButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					keep = true;
					controller.uninstallButtonPressed();
				}
			});
			FormData fd_uninstallButton = new FormData();
			fd_uninstallButton.top = new FormAttachment(0);
			fd_uninstallButton.right = new FormAttachment(cancelButton);
			uninstallButton.setLayoutData(fd_uninstallButton);
			uninstallButton.setText(__("Uninstall"));
		}
	}

	@Override
	public void setModel(RegistrationInfoEntryModel model) {
		// The model is passed on to the controller as well; both must be set before open.
		this.model = model;
		controller.setModel(model);
	}

	@Override
	public void enableTrialButton(boolean enable) {
		// Like the other widget setters below, this works only after open has built the widgets
		// and before the shell is disposed.
		trialButton.setEnabled(enable);
	}

	@Override
	public void enableRegisterButton(boolean enable) {
		registerButton.setEnabled(enable);
	}

	@Override
	public void setTrialStatusText(String newText) {
		trialStatusLabel.setText(newText);
	}

	@Override
	public void showTrialStatusText(boolean show) {
		trialStatusLabel.setVisible(show);
	}

	@Override
	public void dismiss() {
		// Closing disposes the shell, which ends the event loop in open; the disposed check lets
		// this run more than once without touching a disposed widget.
		if (!shell.isDisposed())
			shell.close();
	}

	@Override
	public String getUserName() {
		return userNameTextField.getText();
	}

	@Override
	public String getOrganizationName() {
		return organizationTextField.getText();
	}

	@Override
	public void setReturnCode(RegistrationEntryStatus returnCode) {
		// Read by open once the event loop ends; a call after that does not change the value
		// already returned.
		this.returnCode = returnCode;

	}

	@Override
	public void selectField(int fieldNum) {
		// fieldNum indexes codeFields directly, so a value outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException.
		codeFields[fieldNum].setFocus();

	}

	@Override
	public void setFieldText(int fieldNum, String newText) {
		// Setting text fires the box's modify listener, so the controller also sees changes made
		// through this method.
		codeFields[fieldNum].setText(newText);

	}

	@Override
	public String getFieldText(int fieldNum) {
		return codeFields[fieldNum].getText();
	}

}
