/*
 * A dialog that asks for a password, showing a bold hint and a red "incorrect" warning that starts
 * hidden. Button presses go to a SinglePassPhraseEntryController created in the constructor.
 * Through this class's view methods, the controller can read the entry, toggle the warning, store
 * a return code and dismiss the dialog. open builds a fresh shell and then runs the SWT event loop
 * until dismiss disposes it. setHint may be called before open: the hint is stored and applied
 * when the contents are built.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.SinglePassPhraseEntryController;
import com.qualatia.indelible.client.indelible3ui.SinglePassPhraseEntryModel;
import com.qualatia.indelible.client.indelible3ui.SinglePassPhraseEntryViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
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

/**
 * The Pass Phrase Entry Dialog allows the user to enter a pass phrase
 *
 */
public class SinglePassPhraseEntryDialog extends Dialog implements SinglePassPhraseEntryViewIF {

    private SinglePassPhraseEntryController controller;
    protected Object result;
    protected Shell shell;
    private Text passPhraseEntry;
    private Label hintDisplayLabel;
    private Button okButton;
    private Button cancelButton;
    private Label passPhraseIncorrectLabel;
    private String hint;
    /**
     * Null until setReturnCode is called; read it through getReturnCode after open returns.
     */
    private PassPhraseEntryResult returnCode;

    /**
     * Create the dialog.
     */
    public SinglePassPhraseEntryDialog(Shell parent, int style) {
        super(parent, style);
        setText(Internationalization.__("Password Entry"));
        
        // No widgets exist yet at this point. getPassPhrase, showWarningMessage and dismiss rely
        // on fields that open creates, so they must not be used before it.
        controller = new SinglePassPhraseEntryController(this);
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Object open() {
        Display display = getParent().getDisplay();
        createContents(display);
        // The warning label is created visible and hidden here; only showWarningMessage(true)
        // reveals it.
        showWarningMessage(false);
        shell.open();
        shell.layout();
        // Blocks the caller while pumping the display's events, until dismiss disposes the shell;
        // this must run on the display's UI thread.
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
    private void createContents(Display display) {
        shell = new Shell(getParent(), getStyle());
        shell.setSize(450, 200);
        shell.setText(getText());
        shell.setLayout(new FormLayout());
        
        Label hintLabel = new Label(shell, SWT.NONE);
        FormData fd_hintLabel = new FormData();
        fd_hintLabel.top = new FormAttachment(0);
        fd_hintLabel.left = new FormAttachment(3);
        hintLabel.setLayoutData(fd_hintLabel);
        hintLabel.setText(Internationalization.__("Hint:"));
        
        hintDisplayLabel = new Label(shell, SWT.NONE);
        FormData fd_hintDisplayLabel = new FormData();
        fd_hintDisplayLabel.top = new FormAttachment(hintLabel, 6);
        fd_hintDisplayLabel.right = new FormAttachment(100, -10);
        fd_hintDisplayLabel.left = new FormAttachment(1, 10);
        // Anchors the hint area's bottom at 40% of the shell's height, so a multi-line hint has
        // room before the password row.
        fd_hintDisplayLabel.bottom = new FormAttachment(40);
        hintDisplayLabel.setLayoutData(fd_hintDisplayLabel);
        hintDisplayLabel.setText("New Label");
        // Builds a bold copy of the label's current font. The new Font is an OS resource created
        // here, so the dispose listener frees it together with the label.
        FontData fontData = hintDisplayLabel.getFont().getFontData()[0];
        final Font font = new Font(display, new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        hintDisplayLabel.setFont(font);
        hintDisplayLabel.addDisposeListener(new DisposeListener() {
        	@Override
        	public void widgetDisposed(DisposeEvent e) {
        		font.dispose();
        	}
        });
        
        
        Label passPhraseLabel = new Label(shell, SWT.NONE);
        FormData fd_passPhraseLabel = new FormData();
        fd_passPhraseLabel.top = new FormAttachment(hintDisplayLabel, 6);
        fd_passPhraseLabel.left = new FormAttachment(hintLabel, 0, SWT.LEFT);
        passPhraseLabel.setLayoutData(fd_passPhraseLabel);
        passPhraseLabel.setText(Internationalization.__("Password:"));
        
        passPhraseEntry = new Text(shell, SWT.BORDER | SWT.PASSWORD);
        FormData fd_passPhraseEntry = new FormData();
        fd_passPhraseEntry.top = new FormAttachment(passPhraseLabel, 6);
        fd_passPhraseEntry.left = new FormAttachment(1, 10);
        fd_passPhraseEntry.right = new FormAttachment(100, -10);
        // Prompt text shown inside the field while it is empty.
        passPhraseEntry.setMessage("Password:");
        passPhraseEntry.setLayoutData(fd_passPhraseEntry);
        
        okButton = new Button(shell, SWT.NONE);
        okButton.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		okButtonPressed();
        	}
        });
        FormData fd_okButton = new FormData();
        fd_okButton.bottom = new FormAttachment(100, -10);
        fd_okButton.right = new FormAttachment(100, -10);
        okButton.setLayoutData(fd_okButton);
        okButton.setText(Internationalization.__("OK"));
        
        cancelButton = new Button(shell, SWT.NONE);
        cancelButton.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		cancelButtonPressed();
        	}
        });
        FormData fd_cancelButton = new FormData();
        // Cancel shares OK's bottom edge and sits 6 pixels to its left.
        fd_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
        fd_cancelButton.right = new FormAttachment(okButton, -6);
        cancelButton.setLayoutData(fd_cancelButton);
        cancelButton.setText(Internationalization.__("Cancel"));
        
        passPhraseIncorrectLabel = new Label(shell, SWT.NONE);
        passPhraseIncorrectLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
        FormData fd_passPhraseIncorrectLabel = new FormData();
        // The warning's bottom sits 10 pixels above OK's bottom edge, on the left side of the
        // button row.
        fd_passPhraseIncorrectLabel.bottom = new FormAttachment(okButton, -10, SWT.BOTTOM);
        fd_passPhraseIncorrectLabel.left = new FormAttachment(0, 10);
        passPhraseIncorrectLabel.setLayoutData(fd_passPhraseIncorrectLabel);
        passPhraseIncorrectLabel.setText(Internationalization.__("Password is incorrect"));
        // Applies a hint given before open, which setHint could only store because the label did
        // not exist then.
        if (hint != null)
        	hintDisplayLabel.setText(hint);
    }

    protected void cancelButtonPressed() {
        controller.cancelButtonPressed();
    }

    protected void okButtonPressed() {
        controller.okButtonPressed();
    }

    @Override
    public String getPassPhrase() {
        // Reads the live Text widget, so this works only while the shell is open; after dismiss
        // the widget is disposed and SWT throws.
        return (passPhraseEntry.getText());
    }
    
    @Override
    public void dismiss()
    {
        shell.dispose();
    }

    @Override
    public void setReturnCode(PassPhraseEntryResult passPhraseEntryResult) {
        this.returnCode = passPhraseEntryResult;
    }

    public PassPhraseEntryResult getReturnCode()
    {
    	return returnCode;
    }
    
    @Override
    public void showWarningMessage(boolean show) {
        passPhraseIncorrectLabel.setVisible(show);
    }

    @Override
    public void setModel(SinglePassPhraseEntryModel newModel) {
        controller.setModel(newModel);
    }

    @Override
    public void setHint(String hint) {
    	this.hint = hint;
    	// Before open the label is null, so the hint is only stored for createContents; once the
    	// label exists, it updates at once.
    	if (hintDisplayLabel != null)
    		hintDisplayLabel.setText(hint);
    }
}
