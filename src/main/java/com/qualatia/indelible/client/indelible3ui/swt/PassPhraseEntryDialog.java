/*
 * Presents a pass-phrase form with two masked entry fields, an optional hint box, a red mismatch
 * warning and Set/Cancel buttons. Both button presses go straight to a PassPhraseEntryController.
 * The controller reads the fields through the getters and answers through showPassPhraseWarning,
 * setReturnCode and dismiss. open blocks in its own event loop until the shell is disposed, then
 * hands back whatever return code was stored.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.PassPhraseEntryController;
import com.qualatia.indelible.client.indelible3ui.PassPhraseEntryModel;
import com.qualatia.indelible.client.indelible3ui.PassPhraseEntryViewIF;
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

public class PassPhraseEntryDialog extends Dialog implements
        PassPhraseEntryViewIF
{

    protected Shell shell;
    private PassPhraseEntryController controller;
    private Label enterAgainLabel;
    private Text passPhrase2Text;
    private Label hintLabel;
    private Text hintText;
    private Button setButton;
    private Button cancelButton;
    private Text passPhrase1Text;
    private Label passPhraseWarningLabel;

    /**
     * Changed only by setReturnCode; it stays null if the shell closes before the controller ever
     * sets it, and open returns it as is.
     */
    private PassPhraseReturnCode returnCode;

    /**
     * Create the dialog.
     * @param parent
     * @param style
     */
    public PassPhraseEntryDialog(Shell parent, int style)
    {
        super(parent, style);

        createContents();
        // Created after createContents because the controller is given this view, and every field
        // it may read must already exist.
        controller = new PassPhraseEntryController(this);
    }

    @Override
    protected void checkSubclass()
    {
        //  Disable SWT's subclassing check so this class may extend the SWT widget
    }

    public void setModel(PassPhraseEntryModel model)
    {
        // The dialog keeps no model of its own. Because open blocks until the shell closes, the
        // model has to be set before open is called.
        controller.setModel(model);
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public PassPhraseReturnCode open()
    {
        shell.open();
        shell.layout();

        // Clears the placeholder that createContents put in the first field only to widen the
        // packed shell, and empties the hint, so the user starts with blank inputs.
        passPhrase1Text.setText("");
        hintText.setText("");
        // Pump messages

        Display display = getParent().getDisplay();
        // The loop ends only when the shell is disposed, by dismiss or by the window's own close.
        // readAndDispatch returns false when no event is waiting, and sleep then waits for the
        // next one.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
        return returnCode;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents()
    {
        // The style comes straight from the constructor argument, so modality and trim are
        // whatever the caller passed.
        shell = new Shell(getParent(), getStyle());
        FormLayout fl_shell = new FormLayout();
        shell.setLayout(fl_shell);

        Label passPhraseLabel = new Label(shell, SWT.NONE);
        passPhraseLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
        FormData fd_passPhraseLabel = new FormData();
        fd_passPhraseLabel.top = new FormAttachment(0, 10);
        fd_passPhraseLabel.left = new FormAttachment(0, 10);
        passPhraseLabel.setLayoutData(fd_passPhraseLabel);
        passPhraseLabel.setText(Internationalization.__("Pass phrase"));

        passPhrase1Text = new Text(shell, SWT.BORDER | SWT.PASSWORD);
        // A long run of placeholder digits gives the field a large preferred width, so the
        // shell.pack at the end of this method sizes the dialog wide enough; open clears it before
        // the user can type.
        passPhrase1Text.setText("012345678901234567890123456789012345678901234567890123456789012345678901234567890");
        passPhrase1Text.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
        FormData fd_passPhrase1Text = new FormData();
        fd_passPhrase1Text.top = new FormAttachment(passPhraseLabel, 10);
        // Attached at 0%+10 on the left and 100%-10 on the right, so the field stretches with the
        // shell while keeping 10-pixel margins.
        fd_passPhrase1Text.right = new FormAttachment(100, -10);
        fd_passPhrase1Text.left = new FormAttachment(0, 10);
        passPhrase1Text.setLayoutData(fd_passPhrase1Text);

        enterAgainLabel = new Label(shell, SWT.NONE);
        enterAgainLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
        FormData fd_enterAgainLabel = new FormData();
        fd_enterAgainLabel.top = new FormAttachment(passPhrase1Text, 6);
        // Aligned to the first label's left edge so that all labels form one column.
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
        hintText.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
        FormData fd_hintText = new FormData();
        fd_hintText.top = new FormAttachment(hintLabel, 6);
        fd_hintText.left = new FormAttachment(hintLabel, 0, SWT.LEFT);
        // The bottom edge is fixed by a 110-pixel offset from hintLabel, so the hint box gets a
        // set height rather than one text line.
        fd_hintText.bottom = new FormAttachment(hintLabel, 110);
        fd_hintText.right = new FormAttachment(100, -10);
        hintText.setLayoutData(fd_hintText);

        setButton = new Button(shell, SWT.NONE);
        setButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                controller.setButtonPressed();
            }
        });
        setButton.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
        FormData fd_setButton = new FormData();
        fd_setButton.top = new FormAttachment(hintText, 6);
        fd_setButton.right = new FormAttachment(100, -10);
        setButton.setLayoutData(fd_setButton);
        setButton.setText(Internationalization.__("Set"));

        cancelButton = new Button(shell, SWT.NONE);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                controller.cancelButtonPressed();
            }
        });

        cancelButton.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
        FormData fd_cancelButton = new FormData();
        fd_cancelButton.top = new FormAttachment(hintText, 6);
        // Cancel sits 10 pixels left of Set, and both share the same top offset below the hint
        // box, so they form one row at the right.
        fd_cancelButton.right = new FormAttachment(setButton, -10);
        cancelButton.setLayoutData(fd_cancelButton);
        cancelButton.setText(Internationalization.__("Cancel"));

        passPhraseWarningLabel = new Label(shell, SWT.NONE);
        passPhraseWarningLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
        passPhraseWarningLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize14Pt, SWT.NONE));
        FormData fd_passPhraseWarningLabel = new FormData();
        // Uses the button row's top, on the left side. The label starts visible with its text;
        // only showPassPhraseWarning changes that.
        fd_passPhraseWarningLabel.top = new FormAttachment(hintText, 6);
        fd_passPhraseWarningLabel.left = new FormAttachment(passPhraseLabel, 0, SWT.LEFT);
        passPhraseWarningLabel.setLayoutData(fd_passPhraseWarningLabel);
        passPhraseWarningLabel.setText(Internationalization.__("Pass phrases do not match"));
        // pack sizes the shell from the widgets' preferred sizes, including the wide placeholder
        // in the first field.
        shell.pack();
    }

    @Override
    public void dismiss()
    {
        // Closing disposes the shell and ends the loop in open, which returns returnCode at once,
        // so set the return code before calling this.
        shell.close();
    }

    @Override
    public String getPassPhrase1()
    {
        return passPhrase1Text.getText();
    }

    @Override
    public String getPassPhrase2()
    {
        return passPhrase2Text.getText();
    }

    @Override
    public String getHint()
    {
        return hintText.getText();
    }

    @Override
    public void showPassPhraseWarning(boolean show)
    {
        // Only visibility changes; the label's text and its place in the form stay as they are.
        passPhraseWarningLabel.setVisible(show);
    }

    @Override
    public void setReturnCode(PassPhraseReturnCode newReturnCode)
    {
        returnCode = newReturnCode;
    }
}
