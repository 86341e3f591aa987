/*
 * Shows a comparison panel above a row made of a progress spinner, a progress text and a Finished
 * button, all in one top-level shell. The constructor runs createContents for the panel and button
 * first, then creates the controller, then the spinner and label whose attachments refer to those
 * widgets. setModel gives the panel the model's compare sub-model and gives the controller the
 * whole model. The controller drives the window through display, showProgressSpinner,
 * setCompareProgressText and dismiss. main opens the shell on its own with no model.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.CompareResultsDialogController;
import com.qualatia.indelible.client.indelible3ui.CompareResultsDialogIF;
import com.qualatia.indelible.client.indelible3ui.CompareResultsDialogModel;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ProgressSpinner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The compare results dialog
 */
public class CompareResultsDialog extends Shell implements CompareResultsDialogIF
{
    private Button finishedButton;
    private CompareResultsPanel comparePanel;
    private CompareResultsDialogController controller;
    private CompareResultsDialogModel model;
    private ProgressSpinner progressSpinner;
    private Label compareProgressLabel;

    /**
     * Launch the application.
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        // The standalone launch never calls setModel, and it runs its own event loop until the
        // window is closed; any exception is printed.
        try
        {
            Display display = Display.getDefault();
            CompareResultsDialog shell = new CompareResultsDialog(display);
            shell.open();
            shell.layout();
            while (!shell.isDisposed())
            {
                if (!display.readAndDispatch())
                {
                    display.sleep();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Create the shell.
     * 
     * @param display
     */
    public CompareResultsDialog(Display display)
    {
        super(display, SWT.SHELL_TRIM);
        // The spinner and label below must be created after this call, because their attachments
        // reference comparePanel and finishedButton.
        createContents();
        controller = new CompareResultsDialogController(this);
        progressSpinner = new ProgressSpinner(this, SWT.NONE);
        FormData fd_progressSpinner = new FormData();
        // The spinner sits directly under the comparison panel, with its bottom 6 px above the
        // shell's bottom edge.
        fd_progressSpinner.top = new FormAttachment(comparePanel);
        fd_progressSpinner.bottom = new FormAttachment(100, -6);
        progressSpinner.setLayoutData(fd_progressSpinner);
        
        compareProgressLabel = new Label(this, SWT.NONE);
        FormData fd_compareProgressLabel = new FormData();
        // The progress text sits 6 px below the Finished button's top, between the spinner and the
        // button.
        fd_compareProgressLabel.top = new FormAttachment(finishedButton, 6, SWT.TOP);
        fd_compareProgressLabel.right = new FormAttachment(finishedButton);
        fd_compareProgressLabel.left = new FormAttachment(progressSpinner, 6);
        compareProgressLabel.setLayoutData(fd_compareProgressLabel);
        compareProgressLabel.setText("New Label");
    }

    protected void createContents()
    {
        // The shell has a fixed 965×700 size.
        setSize(965, 700);
        setText(getText());
        setLayout(new FormLayout());
        comparePanel = new CompareResultsPanel(this, SWT.NONE);
        FormData fd_comparePanel = new FormData();
        fd_comparePanel.right = new FormAttachment(100, -10);
        fd_comparePanel.top = new FormAttachment(0);
        fd_comparePanel.left = new FormAttachment(0);
        comparePanel.setLayoutData(fd_comparePanel);

        finishedButton = new Button(this, SWT.NONE);
        FormData fd_finishedButton = new FormData();
        fd_finishedButton.right = new FormAttachment(100, -10);
        fd_finishedButton.bottom = new FormAttachment(100, -10);
        // The panel's bottom is attached 10 px above the button, so the panel takes all the height
        // the button leaves.
        fd_comparePanel.bottom = new FormAttachment(finishedButton, -10);
        finishedButton.setLayoutData(fd_finishedButton);
        finishedButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The controller field is read when the button is clicked, so it does not matter
                // that the field is assigned after createContents returns.
                controller.finishedButtonPressed();
            }
        });
        finishedButton.setText(__("Finished"));
        
                
        
    }

    @Override
    public void display()
    {
        // open shows the shell without running an event loop; the caller's loop keeps dispatching
        // events.
        open();
        layout();
    }

    public void setModel(CompareResultsDialogModel model)
    {
        this.model = model;
        // The model must not be null, because getCompareModel is called on it directly.
        comparePanel.setModel(model.getCompareModel());
        controller.setModel(model);
    }

    @Override
    protected void checkSubclass()
    {
        // Disable the check that prevents subclassing of SWT components
    }

    @Override
    public void dismiss()
    {
        // On a Shell, getShell returns the shell itself, so this disposes the dialog.
        getShell().dispose();

    }

	@Override
	public void showProgressSpinner(boolean show) {
        // true starts the spinner and false stops it.
        if (show)
            progressSpinner.start();
        else
            progressSpinner.stop();
	}

	@Override
	public void setCompareProgressText(String compareProgress) {
		// SWT Label rejects null text, so callers must pass a string.
		compareProgressLabel.setText(compareProgress);
	}
}
