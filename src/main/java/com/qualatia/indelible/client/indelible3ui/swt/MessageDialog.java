/*
 * Builds an SWT dialog with a 64x64 type icon, a bold title, a wrapped message, up to four push
 * buttons along the bottom right and an optional "Do not show this again." check box.
 * createContents creates the shell and every widget, attached to one another through FormLayout
 * data. The full constructor then fills in the texts, hides each button whose text is null or
 * empty, and widens buttons whose preferred width exceeds 90 px. open() must be called afterwards:
 * it sizes and shows the shell, then runs the event loop until a button listener stores a
 * DialogReturn and closes the shell.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.MessageDialogType;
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

public class MessageDialog extends org.eclipse.swt.widgets.Dialog
{
	/**
	 * Set by a button's selection listener just before the shell closes. It stays null if the
	 * shell is closed any other way, and open() returns it unchanged.
	 */
	protected MVCFactory.DialogReturn result;
	protected Shell shell;
	private Button defaultButton;
	private Button checkButton;
	private Label titleLabel;
	private Label messageLabel;
	/**
	 * Preference key written by the check box: "N" while ticked and "Y" when cleared. Every dialog
	 * built with a check box writes this same key.
	 */
	public static final String kWarnOfCloneWipe = "com.qualatia.indelible.warnOfCloneWipe"; 
	private MessageDialogType dialogType;
	private Label iconLabel;
	private Button alternateButton;
	private Button otherButton;
	/**
	 * Pixel metrics shared by createContents and the constructor's width checks. kButtonWidth is
	 * the starting width of the default, alternate and other buttons and the minimum those three
	 * keep.
	 */
	public static final int kTopMargin = 15;
	public static final int kLeftMargin = 20;
	public static final int kRightMargin = 10;
	public static final int kButtonSpacing = 6;
	public static final int kDefaultSpacing = 10;
	public static final int kButtonWidth = 90;
	/**
	 * The buttons' FormData objects are kept so the constructor can widen a button after
	 * createContents has attached it.
	 */
	private FormData fd_defaultButton;
	private FormData fd_alternateButton;
	private FormData fd_otherButton;
	private Button yaButton;
	private FormData fd_yaButton;
	
	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public MessageDialog(Shell parent, int style) 
	{
		// Only the placeholder widget texts exist after this constructor: no icon, title, message
		// or dialog type is set.
		super(parent, style);
		createContents();
		setText(Internationalization.__("SWT Dialog"));

	}

	public MessageDialog(Shell parent, int style, MessageDialogType dialogType,
			String title, String message, String alternateButtonText, String defaultButtonText, String otherButtonText, boolean showCheckBox)
	{
		// Passes null for the fourth button's text, so that button is hidden.
		this(parent, style, dialogType, title, message, alternateButtonText, defaultButtonText, otherButtonText, null, showCheckBox);
	}

	public MessageDialog(Shell parent, int style, MessageDialogType dialogType,
			String title, String message, String alternateButtonText, String defaultButtonText, String otherButtonText, String yaButtonText, boolean showCheckBox)
	{
		super(parent, style);
		// createContents must run first, because it creates the shell and each widget and FormData
		// that the lines below fill in.
		createContents();
		shell.setText(title);
		this.dialogType = dialogType;		
		// The global factory must be an SWTMVCFactory here, or the cast throws ClassCastException.
		// The image is chosen from dialogType.
		iconLabel.setImage(((SWTMVCFactory)MVCFactory.getMVCFactory()).getIconForType(dialogType));
		titleLabel.setText(title);
		messageLabel.setText(message);
		if (alternateButtonText != null && alternateButtonText.length() > 0)
		{
			alternateButton.setText(alternateButtonText);
			// computeSize with no hints gives the preferred size. Widths only grow past 90 px
			// and never shrink below it.
			int alternateButtonPreferredWidth = alternateButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			if (alternateButtonPreferredWidth > kButtonWidth)
				fd_alternateButton.width = alternateButtonPreferredWidth;
		}
		else
		{
			// Empty or missing text hides the button and sets its size to 0x0; its listener stays
			// attached.
			alternateButton.setText("");
			alternateButton.setSize(0,0);
			alternateButton.setVisible(false);
		}
		
		if (otherButtonText != null && otherButtonText.length() > 0)
		{
			this.otherButton.setText(otherButtonText);
			int otherButtonPreferredWidth = this.otherButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			if (otherButtonPreferredWidth > kButtonWidth)
				fd_otherButton.width = otherButtonPreferredWidth;
		}
		else
		{
			this.otherButton.setText("");
			this.otherButton.setSize(0,0);
			this.otherButton.setVisible(false);
		}
		
		// The fourth button gets no fixed width in createContents. Its FormData width is only set
		// here, and only when its preferred width exceeds 90 px.
		if (yaButtonText != null && yaButtonText.length() > 0)
		{
			this.yaButton.setText(yaButtonText);
			int yaButtonPreferredWidth = this.yaButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			if (yaButtonPreferredWidth > kButtonWidth)
				fd_yaButton.width = yaButtonPreferredWidth;
		}
		else
		{
			this.yaButton.setText("");
			this.yaButton.setSize(0,0);
			this.yaButton.setVisible(false);
		}
		
		// The default button is required. This check comes last, so the other buttons are already
		// set up when the exception is thrown.
		if (defaultButtonText != null && defaultButtonText.length() > 0)
		{
			this.defaultButton.setText(defaultButtonText);
			
			int defaultButtonPreferredWidth = this.defaultButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			if (defaultButtonPreferredWidth > kButtonWidth)
				fd_defaultButton.width = defaultButtonPreferredWidth;
		
			// The check box is only created when default text is given. Its top uses the same
			// attachment as the buttons, so it lies on the button row at the message's left edge.
			if (showCheckBox)
			{
				checkButton = new Button(shell, SWT.CHECK);
				FormData fd_checkButton = new FormData();
				// The check box sits below the message, aligned with its left edge.
				fd_checkButton.top = new FormAttachment(messageLabel, kDefaultSpacing);
				fd_checkButton.left = new FormAttachment(messageLabel, 0, SWT.LEFT);
				checkButton.setLayoutData(fd_checkButton);
				checkButton.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						Button btn = (Button)e.getSource();
						
						if (btn.getSelection())
							IndelibleClientPreferences.getUIPreferences().setProperty(MessageDialog.kWarnOfCloneWipe, "N");
						else
							IndelibleClientPreferences.getUIPreferences().setProperty(MessageDialog.kWarnOfCloneWipe, "Y");
					}

				});
				checkButton.setText(Internationalization.__("Do not show this again."));
				checkButton.setBackground(IndelibleTabFolder.kPreferencesBGColor);
			}
			// Re-runs the FormLayout so the new widths and any added check box take effect before
			// open() packs the shell.
			shell.layout();
		}
		else
		{
			throw new IllegalArgumentException("Default button text must be specified");
		}
	}
	
	/**
	 * Open the dialog
	 * @return the result
	 */
	public MVCFactory.DialogReturn open()
	{
		// pack() resizes the shell to the layout's preferred size, replacing the 600x200 set in
		// createContents. The loop then dispatches events until a listener closes the shell and it
		// is disposed.
		shell.layout();
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch()) 
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	private void createContents() 
	{
		// The shell takes the dialog's parent and style; every widget below is created inside it.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(600, 200);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		iconLabel = new Label(shell, SWT.NONE);
    	FormData fd_iconLabel = new FormData();
    	// The icon gets a fixed box from x 20 to 84 and y 15 to 79.
    	fd_iconLabel.top = new FormAttachment(0, kTopMargin);
    	fd_iconLabel.left = new FormAttachment(0, kLeftMargin);
    	fd_iconLabel.right = new FormAttachment(0, 64 + kLeftMargin);
    	fd_iconLabel.bottom = new FormAttachment(0, 64 + kTopMargin);
    	iconLabel.setLayoutData(fd_iconLabel);
    	
		titleLabel = new Label(shell, SWT.BOLD);
    	titleLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, 1));
    	titleLabel.setLayoutData(new FormData());
    	titleLabel.setText("New Label");
    	FormData fd_titleLabel = new FormData();
    	fd_titleLabel.right = new FormAttachment(100, -kRightMargin);
    	fd_titleLabel.top = new FormAttachment(0, kTopMargin);
    	// Title and message both start 10 px right of the icon and stretch to 10 px short of the
    	// shell's right edge.
    	fd_titleLabel.left = new FormAttachment(iconLabel, kDefaultSpacing);
    	titleLabel.setLayoutData(fd_titleLabel);
    	
    	messageLabel = new Label(shell, SWT.WRAP);
    	FormData fd_messageLabel = new FormData();
    	fd_messageLabel.right = new FormAttachment(100, -kRightMargin);
    	fd_messageLabel.top = new FormAttachment(titleLabel, kDefaultSpacing);
    	fd_messageLabel.left = new FormAttachment(iconLabel, kDefaultSpacing);
    	// The 400 px width hint makes the SWT.WRAP label break long messages rather than widen the
    	// shell.
    	fd_messageLabel.width = 400;
    	messageLabel.setLayoutData(fd_messageLabel);
    	messageLabel.setText("New Label");
    	
    	defaultButton = new Button(shell, SWT.PUSH);
    	defaultButton.addSelectionListener(new SelectionAdapter()
    	{
    		@Override
    		public void widgetSelected(SelectionEvent e)
    		{
    			// Each button records its DialogReturn before closing, because open() reads result
    			// only once the shell is disposed.
    			result = MVCFactory.DialogReturn.kDefault;
    			shell.close();
    		}
    	});
    	fd_defaultButton = new FormData();
    	// The buttons form a right-to-left chain. The default button sits at the right margin, and
    	// the alternate, other and fourth buttons each end 6 px left of the previous button's left
    	// edge.
    	fd_defaultButton.right = new FormAttachment(100, -kRightMargin);
    	fd_defaultButton.width = kButtonWidth;

    	fd_defaultButton.top = new FormAttachment(messageLabel, kDefaultSpacing);
    	// The button row's top is 10 px below the message and its bottom 10 px above the shell
    	// edge, so the row fills whatever height pack leaves between them.
    	fd_defaultButton.bottom = new FormAttachment(100, -kDefaultSpacing);
    	defaultButton.setLayoutData(fd_defaultButton);
    	defaultButton.setText("Default");
    	
    	alternateButton = new Button(shell, SWT.PUSH);
    	alternateButton.addSelectionListener(new SelectionAdapter()
    	{
    		@Override
    		public void widgetSelected(SelectionEvent e)
    		{
    			result = MVCFactory.DialogReturn.kAlternate;
    			shell.close();
    		}
    	});
    	fd_alternateButton = new FormData();
    	fd_alternateButton.right = new FormAttachment(defaultButton, -kButtonSpacing, SWT.LEFT);
    	fd_alternateButton.width = kButtonWidth;

    	fd_alternateButton.top = new FormAttachment(messageLabel, kDefaultSpacing);
    	fd_alternateButton.bottom = new FormAttachment(100, -kDefaultSpacing);
    	
    	alternateButton.setLayoutData(fd_alternateButton);
    	alternateButton.setText("Alternate");

    	otherButton = new Button(shell, SWT.PUSH);
    	otherButton.addSelectionListener(new SelectionAdapter()
    	{
    		@Override
    		public void widgetSelected(SelectionEvent e)
    		{
    			result = MVCFactory.DialogReturn.kOther;
    			shell.close();
    		}
    	});
    	fd_otherButton = new FormData();
    	fd_otherButton.right = new FormAttachment(alternateButton, -kButtonSpacing, SWT.LEFT);
    	fd_otherButton.width = kButtonWidth;
    	fd_otherButton.top = new FormAttachment(messageLabel, kDefaultSpacing);
    	fd_otherButton.bottom = new FormAttachment(100, -kDefaultSpacing);
    	otherButton.setLayoutData(fd_otherButton);
    	otherButton.setText("Other");
    	
    	yaButton = new Button(shell, SWT.PUSH);
    	yaButton.addSelectionListener(new SelectionAdapter()
    	{
    		@Override
    		public void widgetSelected(SelectionEvent e)
    		{
    			result = MVCFactory.DialogReturn.kYA;
    			shell.close();
    		}
    	});
    	fd_yaButton = new FormData();
    	fd_yaButton.top = new FormAttachment(messageLabel, kDefaultSpacing);
    	fd_yaButton.bottom = new FormAttachment(100, -kDefaultSpacing);
    	fd_yaButton.right = new FormAttachment(otherButton, -kButtonSpacing, SWT.LEFT);
    	yaButton.setLayoutData(fd_yaButton);
    	yaButton.setText("YA Button");

	}
}
