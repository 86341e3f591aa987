/*
 * Shows the result of a finished operation in an SWT dialog with an icon, a bold title, up to
 * three wrapped message lines, an optional extra line, and OK and View History buttons arranged in
 * a FormLayout. The constructor builds the fixed widgets and an OperationCompletedController bound
 * to this view. The view methods fill in content afterwards, and each message label is created on
 * first use. open() runs its own event loop until the shell is gone and then returns result, which
 * a button or dismiss sets before closing the shell.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.MessageDialogType;
import com.qualatia.indelible.client.indelible3ui.OperationCompletedController;
import com.qualatia.indelible.client.indelible3ui.OperationCompletedModel;
import com.qualatia.indelible.client.indelible3ui.OperationCompletedViewIF;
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

public class OperationCompletedDialog extends Dialog implements OperationCompletedViewIF
{
	private OperationCompletedController controller;

	/**
	 * Inside this class, only the two buttons and dismiss set this, so open() returns null if the
	 * shell is closed any other way.
	 */
	protected OperationCompletedReturn result;
	protected Shell shell;
	private Button okButton;
	private Label titleLabel;
	private Label messageLabel1;
	private Label iconLabel;
	private Button viewHistoryButton;
	/**
	 * Pixel offsets used in the FormAttachment calls; kRightMargin also serves as the bottom
	 * margin under both buttons.
	 */
	public static final int kTopMargin = 15;
	public static final int kLeftMargin = 20;
	public static final int kRightMargin = 10;
	public static final int kButtonSpacing = 6;
	public static final int kDefaultSpacing = 10;
	public static final int kButtonWidth = 90;
	private FormData fd_okButton;
	private FormData fd_viewHistoryButton;
	private Label messageLabel2;
	private Label messageLabel3;
	private Label multipleCompletionsMessage;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public OperationCompletedDialog(Shell parent, int style) 
	{
		super(parent, style);
		// The shell is built here, before any setter can run, because every setter dereferences
		// shell.
		createContents();
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public OperationCompletedReturn open() 
	{
		// Layout and pack here size the shell to the labels the setters have added, which replaces
		// the 600x200 size given in createContents.
		shell.layout();
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		// This blocks the caller until the shell is disposed; close() from a button or dispose()
		// from dismiss ends the loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() 
	{
		controller = new OperationCompletedController(this);
		shell = new Shell(getParent(), getStyle());
		shell.setSize(600, 200);
		shell.setText(getText());
		
		shell.setLayout(new FormLayout());
		
		iconLabel = new Label(shell, SWT.NONE);
		FormData fd_iconLabel = new FormData();
		fd_iconLabel.top = new FormAttachment(0, kTopMargin);
		fd_iconLabel.left = new FormAttachment(0, kLeftMargin);
		// The icon gets a fixed 64x64 box, from (20,15) to (84,79).
		fd_iconLabel.right = new FormAttachment(0, 64+kLeftMargin);
		fd_iconLabel.bottom = new FormAttachment(0, kTopMargin+64);
		iconLabel.setLayoutData(fd_iconLabel);
		
		titleLabel = new Label(shell, SWT.BOLD);
		titleLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.BOLD));
		titleLabel.setLayoutData(new FormData());
		titleLabel.setText("New Label");
		FormData fd_titleLabel = new FormData();
		fd_titleLabel.right = new FormAttachment(100, -kRightMargin);
		fd_titleLabel.top = new FormAttachment(0, kTopMargin);
		// Attaching to the icon's right edge plus 10 puts the title at x=94, and its right side
		// stretches to 10 px from the shell edge.
		fd_titleLabel.left = new FormAttachment(iconLabel, kDefaultSpacing);
		titleLabel.setLayoutData(fd_titleLabel);
				
		okButton = new Button(shell, SWT.PUSH);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				result = OperationCompletedReturn.kOK;
				shell.close();
			}
		});
		
		// Kept as a field because the message setters later give it a top attachment, which pulls
		// the button, and the packed shell, below the lowest message.
		fd_okButton = new FormData();
		fd_okButton.right = new FormAttachment(100, -kRightMargin);
		fd_okButton.bottom = new FormAttachment(100, -kRightMargin);
		okButton.setLayoutData(fd_okButton);
		okButton.setText(Internationalization.__("OK"));
		
		viewHistoryButton = new Button(shell, SWT.PUSH);
		viewHistoryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				result = OperationCompletedReturn.kViewHistory;
				shell.close();
			}
		});
		fd_viewHistoryButton = new FormData();
		// The right edge sits 6 px left of the OK button's left edge, and the bottom lines up with
		// OK.
		fd_viewHistoryButton.right = new FormAttachment(okButton, -kButtonSpacing, SWT.LEFT);
		fd_viewHistoryButton.bottom = new FormAttachment(100, - kRightMargin);
		viewHistoryButton.setLayoutData(fd_viewHistoryButton);
		viewHistoryButton.setText(Internationalization.__("View History"));
	}

	public void setMessage1(String message1Text) 
	{
		// Calls that arrive after the dialog is disposed are ignored.
		if (!shell.isDisposed())
		{
			// The label is made only once; later calls just replace its text.
			if (messageLabel1 == null)
			{
				messageLabel1 = new Label(shell, SWT.WRAP);
				FormData fd_messageLabel1 = new FormData();
				fd_messageLabel1.right = new FormAttachment(100, -kRightMargin);
				fd_messageLabel1.top = new FormAttachment(titleLabel, kDefaultSpacing);
				fd_messageLabel1.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
				// A fixed width of 400 makes the SWT.WRAP label wrap long text instead of widening
				// the dialog on pack.
				fd_messageLabel1.width = 400;
				messageLabel1.setLayoutData(fd_messageLabel1);
				fd_okButton.top = new FormAttachment(messageLabel1, kDefaultSpacing);
			}
			messageLabel1.setText(message1Text);
			shell.layout();
			shell.pack();
		}
	}

	public void setMessage2(String message2Text) 
	{
		if (!shell.isDisposed())
		{
			if (messageLabel2 == null)
			{
				messageLabel2 = new Label(shell, SWT.WRAP);
				FormData fd_messageLabel2 = new FormData();
				// This is placed under messageLabel1, so setMessage1 must run first for the lines
				// to stack in order.
				fd_messageLabel2.top = new FormAttachment(messageLabel1, kDefaultSpacing);
				fd_messageLabel2.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
				fd_messageLabel2.width = 400;
				messageLabel2.setLayoutData(fd_messageLabel2);
				fd_okButton.top = new FormAttachment(messageLabel2, kDefaultSpacing);
			}
			messageLabel2.setText(message2Text);
			shell.layout();
			shell.pack();
		}
	}

	public void setMessage3(String message3Text) 
	{
		if (!shell.isDisposed())
		{
			if (messageLabel3 == null)
			{
				messageLabel3 = new Label(shell, SWT.WRAP);
				FormData fd_messageLabel3 = new FormData();
				fd_messageLabel3.top = new FormAttachment(messageLabel2, kDefaultSpacing);
				fd_messageLabel3.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
				fd_messageLabel3.width = 400;
				messageLabel3.setLayoutData(fd_messageLabel3);
				// Whichever message label was created last owns the OK button's top attachment.
				fd_okButton.top = new FormAttachment(messageLabel3, kDefaultSpacing);
			}
			messageLabel3.setText(message3Text);
			shell.layout();
			shell.pack();
		}
	}

	public void setMultipleCompletionsMessage(String multipleCompletionsText) 
	{
		if (!shell.isDisposed())
		{
			if (multipleCompletionsMessage == null)
			{
				multipleCompletionsMessage = new Label(shell, SWT.NONE);
				// OK's top is re-anchored only when this label is created, with a zero offset
				// directly under it.
				fd_okButton.top = new FormAttachment(multipleCompletionsMessage);
			}
			// Unlike the message labels, the layout data is rebuilt on every call and placed 6 px
			// under messageLabel3.
			FormData fd_multipleCompletionsMessage = new FormData();
			fd_multipleCompletionsMessage.top = new FormAttachment(messageLabel3, kButtonSpacing);
			fd_multipleCompletionsMessage.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
			multipleCompletionsMessage.setLayoutData(fd_multipleCompletionsMessage);
			multipleCompletionsMessage.setText(multipleCompletionsText);
			shell.layout();
			shell.pack();
		}
	}

	public void setDialogType(MessageDialogType dialogType) 
	{
		if (!shell.isDisposed())
		{
			// The cast requires the global factory to be the SWT one, or a ClassCastException
			// follows.
			iconLabel.setImage(((SWTMVCFactory)MVCFactory.getMVCFactory()).getIconForType(dialogType, getParent().getDisplay()));
		}
	}

	public void setTitle(String title) 
	{
		// No relayout happens here, so the new title width takes effect at the next layout/pack in
		// open or a message setter.
		if (!shell.isDisposed())
			titleLabel.setText(title);
	}

	public void setModel(OperationCompletedModel model) 
	{
		// The model goes only to the controller; the view keeps no reference to it.
		controller.setModel(model);
		
	}

	public void dismiss(OperationCompletedReturn returnValue)
	{
		result = returnValue;
		// Setting result before dispose lets open() return this value once its loop sees the
		// disposed shell.
		shell.dispose();
		
	}
}
