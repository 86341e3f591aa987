/*
 * Shows a dialog for changing a pass phrase: the old pass phrase, a display of the old hint, the
 * new pass phrase entered twice, an optional hint, Set and Cancel buttons, and two red warning
 * labels. The constructor builds the widgets, then creates a controller that receives the model
 * through setModel and is called when either button is pressed. The other public methods form the
 * view side: getters return current field text, the show methods toggle the warnings,
 * setReturnCode records the result, and dismiss closes the shell. open() shows the shell, clears
 * the entries and runs the event loop until the shell is disposed, then returns the last recorded
 * return code.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.PassPhraseChangeController;
import com.qualatia.indelible.client.indelible3ui.PassPhraseChangeModel;
import com.qualatia.indelible.client.indelible3ui.PassPhraseChangeViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PassPhraseChangeDialog extends Dialog implements PassPhraseChangeViewIF {

	/**
	 * Created by createContents and used by open and dismiss.
	 */
	protected Shell shell;
	private PassPhraseChangeController controller;
	private Label enterAgainLabel;
	private Text passPhrase2Text;
	private Label hintLabel;
	private Text hintText;
	private Button setButton;
	private Button cancelButton;
	private Text passPhrase1Text;
	private Label passPhraseWarningLabel;
	/**
	 * Stays null until setReturnCode is called, so if the shell is closed without that call, open
	 * returns null.
	 */
	private PassPhraseChangeReturnCode returnCode;
	private Text oldPassPhraseText;
	private Label oldHintDisplayLabel;
	private Label oldPassPhraseIncorrectLabel;
	
	/**
	 * Create the dialog.
	 */
	public PassPhraseChangeDialog(Shell parent, int style) {
		super(parent, style);
		// The widgets are built before the controller exists; the button listeners only touch it
		// when clicked, which cannot happen while the constructor is still running.
		createContents();
		
		
		controller = new PassPhraseChangeController(this);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	@Override
	public void setModel(PassPhraseChangeModel controlledModel)
	{
		controller.setModel(controlledModel);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public PassPhraseChangeReturnCode open() {
		// The entries are cleared after the shell opens, so every call to open starts with empty
		// old pass phrase, first pass phrase and hint fields.
		shell.open();
		shell.layout();
		oldPassPhraseText.setText("");
		passPhrase1Text.setText("");
		hintText.setText("");
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, whether by dismiss or by closing the
		// window, sleeping whenever no events are pending.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return returnCode;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// The shell uses the parent and style passed to the constructor and gets a fixed size of
		// 462 by 444 pixels.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(462, 444);
		FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);
		
		Label oldPassPhraseLabel = new Label(shell, SWT.NONE);
		oldPassPhraseLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_oldPassPhraseLabel = new FormData();
		// Starts the top-to-bottom chain: each later label or field is attached a fixed gap below
		// the widget above it, and text fields stretch to 10 pixels from the right edge.
		fd_oldPassPhraseLabel.top = new FormAttachment(0, 10);
		fd_oldPassPhraseLabel.left = new FormAttachment(0, 10);
		oldPassPhraseLabel.setLayoutData(fd_oldPassPhraseLabel);
		oldPassPhraseLabel.setText(Internationalization.__("Old Pass Phrase"));
		
		oldPassPhraseText = new Text(shell, SWT.BORDER);
		oldPassPhraseText.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_oldPassPhraseText = new FormData();
		fd_oldPassPhraseText.right = new FormAttachment(100, -10);
		fd_oldPassPhraseText.top = new FormAttachment(oldPassPhraseLabel, 10);
		fd_oldPassPhraseText.left = new FormAttachment(0, 10);
		oldPassPhraseText.setLayoutData(fd_oldPassPhraseText);
		
		Label oldHintLabel = new Label(shell, SWT.NONE);
		oldHintLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_oldHintLabel = new FormData();
		fd_oldHintLabel.left = new FormAttachment(0, 10);
		fd_oldHintLabel.top = new FormAttachment(oldPassPhraseText, 10);
		oldHintLabel.setLayoutData(fd_oldHintLabel);
		oldHintLabel.setText(Internationalization.__("Old Hint"));
		
		oldHintDisplayLabel = new Label(shell, SWT.NONE);
		oldHintDisplayLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_oldHIntDisplayLabel = new FormData();
		fd_oldHIntDisplayLabel.top = new FormAttachment(oldHintLabel, 10);
		fd_oldHIntDisplayLabel.left = new FormAttachment(0, 10);
		oldHintDisplayLabel.setLayoutData(fd_oldHIntDisplayLabel);
		// This text is replaced through setOldHintText.
		oldHintDisplayLabel.setText("New Label");
		
		Label passPhraseLabel = new Label(shell, SWT.NONE);
		passPhraseLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_passPhraseLabel = new FormData();
		fd_passPhraseLabel.top = new FormAttachment(oldHintDisplayLabel, 10);
		fd_passPhraseLabel.left = new FormAttachment(0, 10);
		passPhraseLabel.setLayoutData(fd_passPhraseLabel);
		passPhraseLabel.setText(Internationalization.__("Pass phrase"));
		
		passPhrase1Text = new Text(shell, SWT.BORDER | SWT.PASSWORD);
		// This initial text is replaced with an empty string in open(), right after the shell is
		// shown.
		passPhrase1Text.setText("012345678901234567890123456789012345678901234567890123456789012345678901234567890");
		passPhrase1Text.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_passPhrase1Text = new FormData();
		fd_passPhrase1Text.top = new FormAttachment(passPhraseLabel, 10);
		fd_passPhrase1Text.right = new FormAttachment(100, -10);
		fd_passPhrase1Text.left = new FormAttachment(0, 10);
		passPhrase1Text.setLayoutData(fd_passPhrase1Text);
		
		enterAgainLabel = new Label(shell, SWT.NONE);
		enterAgainLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_enterAgainLabel = new FormData();
		fd_enterAgainLabel.top = new FormAttachment(passPhrase1Text, 6);
		// Aligns this label's left edge with the pass phrase label's, 6 pixels below the first
		// entry field.
		fd_enterAgainLabel.left = new FormAttachment(passPhraseLabel, 0, SWT.LEFT);
		enterAgainLabel.setLayoutData(fd_enterAgainLabel);
		enterAgainLabel.setText(Internationalization.__("Enter again"));
		
		passPhrase2Text = new Text(shell, SWT.BORDER | SWT.PASSWORD);
		passPhrase2Text.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_passPhrase2Text = new FormData();
		fd_passPhrase2Text.top = new FormAttachment(enterAgainLabel, 6);
		fd_passPhrase2Text.left = new FormAttachment(enterAgainLabel, 0, SWT.LEFT);
		fd_passPhrase2Text.right = new FormAttachment(100, -10);
		passPhrase2Text.setLayoutData(fd_passPhrase2Text);
		
		hintLabel = new Label(shell, SWT.NONE);
		hintLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_hintLabel = new FormData();
		fd_hintLabel.top = new FormAttachment(passPhrase2Text, 6);
		fd_hintLabel.left = new FormAttachment(passPhraseLabel, 0, SWT.LEFT);
		hintLabel.setLayoutData(fd_hintLabel);
		hintLabel.setText(Internationalization.__("Hint (Optional)"));
		
		hintText = new Text(shell, SWT.BORDER);
		hintText.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, 0));
		FormData fd_hintText = new FormData();
		fd_hintText.top = new FormAttachment(hintLabel, 6);
		fd_hintText.left = new FormAttachment(hintLabel, 0, SWT.LEFT);
		// A bottom attachment to a control binds to that control's top edge, so the field runs
		// from 6 pixels below the hint label's bottom to 110 pixels below its top; with a 20-pixel
		// label the field is 110 - 20 - 6 = 84 pixels tall.
		fd_hintText.bottom = new FormAttachment(hintLabel, 110);
		fd_hintText.right = new FormAttachment(100, -10);
		hintText.setLayoutData(fd_hintText);
		
		setButton = new Button(shell, SWT.NONE);
		// Set and Cancel only forward to the controller; validation and closing are left to it.
		setButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.setButtonPressed();
			}
		});
		setButton.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_setButton = new FormData();
		// Set sits at the right, 6 pixels below the hint field; Cancel is placed 10 pixels to its
		// left on the same row.
		fd_setButton.top = new FormAttachment(hintText, 6);
		fd_setButton.right = new FormAttachment(100, -10);
		setButton.setLayoutData(fd_setButton);
		setButton.setText(Internationalization.__("Set"));
		
		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.cancelButtonPressed();
			}
		});
		cancelButton.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(hintText, 6);
		fd_cancelButton.right = new FormAttachment(setButton, -10);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Internationalization.__("Cancel"));
		
		// Both red warning labels start visible, since SWT labels are visible by default; hiding
		// them is left to showPassPhraseWarning and showOldPassPhraseWarning.
		passPhraseWarningLabel = new Label(shell, SWT.NONE);
		passPhraseWarningLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		passPhraseWarningLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_passPhraseWarningLabel = new FormData();
		// Shares the row of the buttons, left-aligned with the pass phrase label.
		fd_passPhraseWarningLabel.top = new FormAttachment(hintText, 6);
		fd_passPhraseWarningLabel.left = new FormAttachment(passPhraseLabel, 0, SWT.LEFT);
		passPhraseWarningLabel.setLayoutData(fd_passPhraseWarningLabel);
		passPhraseWarningLabel.setText(Internationalization.__("Pass phrases do not match"));
		
		oldPassPhraseIncorrectLabel = new Label(shell, SWT.NONE);
		oldPassPhraseIncorrectLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		oldPassPhraseIncorrectLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
		FormData fd_oldPassPhraseIncorrectLabel = new FormData();
		// Bottom-aligned with the old pass phrase label and placed 6 pixels to its right, so the
		// warning reads on the same line.
		fd_oldPassPhraseIncorrectLabel.bottom = new FormAttachment(oldPassPhraseLabel, 0, SWT.BOTTOM);
		fd_oldPassPhraseIncorrectLabel.left = new FormAttachment(oldPassPhraseLabel, 6);
		oldPassPhraseIncorrectLabel.setLayoutData(fd_oldPassPhraseIncorrectLabel);
		oldPassPhraseIncorrectLabel.setText(Internationalization.__("Old pass phrase is incorrect"));

	}

	/**
	 * Closing the shell normally disposes it, which ends the event loop in open().
	 */
	public void dismiss() {
		shell.close();
	}

	/**
	 * Returns both entries exactly as typed; whether they match is not checked here.
	 */
	public String getPassPhrase1() {
		return passPhrase1Text.getText();
	}

	public String getPassPhrase2() {
		return passPhrase2Text.getText();
	}

	public String getHint() {
		return hintText.getText();
	}

	public void showPassPhraseWarning(boolean show) {
		passPhraseWarningLabel.setVisible(show);
	}

	/**
	 * The value stored here is what open returns once the shell is disposed.
	 */
	public void setReturnCode(PassPhraseChangeReturnCode newReturnCode) {
		returnCode = newReturnCode;
	}

	/**
	 * Replaces the label text shown under "Old Hint".
	 */
	public void setOldHintText(String oldHint) {
		oldHintDisplayLabel.setText(oldHint);
	}

	public String getOldPassPhrase() {
		return oldPassPhraseText.getText();
	}

	/**
	 * Only toggles visibility; the message text is set once in createContents.
	 */
	public void showOldPassPhraseWarning(boolean show) {
		oldPassPhraseIncorrectLabel.setVisible(show);

	}
}
