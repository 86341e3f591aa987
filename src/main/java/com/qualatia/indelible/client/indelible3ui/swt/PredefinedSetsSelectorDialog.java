/*
 * Lets the user pick a predefined backup set from a list while showing the current default
 * destination above it. The constructor sets the title, builds the widgets, then attaches a
 * PredefinedSetsSelectorController, which receives its model through setModel. List selection and
 * the Add and Cancel buttons call into the controller. The controller fills the view through
 * setPredefinedSetInfo, setPredefinedSetDescription, setDefaultDestinationClientFile and
 * enableAddButton, and ends the dialog with dismiss. open runs a local event loop until the shell
 * is disposed, disconnects the controller and returns the flag that dismiss stored.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.client.indelible3ui.PredefinedSetsSelectorController;
import com.qualatia.indelible.client.indelible3ui.PredefinedSetsSelectorDialogIF;
import com.qualatia.indelible.client.indelible3ui.PredefinedSetsSelectorModel;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingCompositeScroller;
import com.qualatia.util.ClientFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class PredefinedSetsSelectorDialog extends Dialog implements PredefinedSetsSelectorDialogIF {

    private PredefinedSetsSelectorController controller;
    /**
     * Written only by dismiss, so it stays false if the shell is closed before dismiss is ever
     * called.
     */
    protected boolean result;
    protected Shell shell;
    /**
     * Switches defaultDestinationComposite between the explanatory label and the scroller that
     * holds the destination view; setDefaultDestinationClientFile picks which one is shown.
     */
    private StackLayout defaultDestinationStackLayout;
    private Label defaultDestinationText;
    private ExpandingCompositeScroller defaultDestinationScroller;
    private DirectoryVolumeView defaultDestinationView;
    private Label lblPredefinedSets;
    private Label descriptionTextLabel;
    private List predefinedSetsList;
    private Button addButton;
    private Button cancelButton;
    private Composite defaultDestinationComposite;

    /**
     * Create the dialog.
     * @param parent
     * @param style
     */
    public PredefinedSetsSelectorDialog(Shell parent, int style) {
        super(parent, style);
        // Must come before createContents, which copies getText into the shell title.
        setText(Internationalization.__("Predefined Sets Selector"));
        createContents();
        controller = new PredefinedSetsSelectorController(this);
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public boolean open() {
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Reached whichever way the shell was closed, so the controller is always disconnected
        // before the result goes back to the caller.
        controller.disconnect();
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        // SHEET requests a sheet-style window where the platform offers one. The shell is given a
        // fixed 600x600 size and pack is never called on it.
        shell = new Shell(getParent(), getStyle() | SWT.SHEET);
        shell.setSize(600, 600);
        shell.setText(getText());
        FormLayout fl_shell = new FormLayout();
        shell.setLayout(fl_shell);
        
        Label lblDefaultDestination = new Label(shell, SWT.NONE);
        FormData fd_lblDefaultDestination = new FormData();
        fd_lblDefaultDestination.top = new FormAttachment(0, 10);
        fd_lblDefaultDestination.left = new FormAttachment(0, 10);
        lblDefaultDestination.setLayoutData(fd_lblDefaultDestination);
        lblDefaultDestination.setText(Internationalization.__("Default Destination:"));

        defaultDestinationComposite = new Composite(shell, SWT.NONE);
        defaultDestinationStackLayout = new StackLayout();
        defaultDestinationComposite.setLayout(defaultDestinationStackLayout);
        FormData fd_defaultDestinationComposite = new FormData();
        fd_defaultDestinationComposite.top = new FormAttachment(lblDefaultDestination);
        fd_defaultDestinationComposite.left = new FormAttachment(0, 10);
        fd_defaultDestinationComposite.right = new FormAttachment(100, -10);
        // The bottom edge sits at 30% of the shell's client height and the list ends at 60%. The
        // top band holds the destination, the middle the sets list, and the rest the description
        // and buttons.
        fd_defaultDestinationComposite.bottom = new FormAttachment(30);
        defaultDestinationComposite.setLayoutData(fd_defaultDestinationComposite);
        
        // Shown when there is no default destination; SWT.WRAP lets its long message break lines
        // within the composite's width.
        defaultDestinationText = new Label(defaultDestinationComposite, SWT.WRAP);
        
        defaultDestinationScroller = new ExpandingCompositeScroller(defaultDestinationComposite, SWT.NONE);
        
        defaultDestinationView = new DirectoryVolumeView(defaultDestinationScroller, SWT.NONE);
        defaultDestinationScroller.setContent(defaultDestinationView);
        defaultDestinationView.allowPathHiding(true);
        defaultDestinationView.showClearButton(false);

        lblPredefinedSets = new Label(shell, SWT.NONE);
        FormData fd_lblPredefinedSets = new FormData();
        fd_lblPredefinedSets.top = new FormAttachment(defaultDestinationComposite, 6);
        fd_lblPredefinedSets.left = new FormAttachment(0, 10);
        lblPredefinedSets.setLayoutData(fd_lblPredefinedSets);
        lblPredefinedSets.setText(Internationalization.__("Predefined Sets:"));

        // Created with BORDER only, so it is a single-selection list and
        // getPredefinedBackupSelectedIndices yields at most one index.
        predefinedSetsList = new List(shell, SWT.BORDER);
        predefinedSetsList.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Fires on every selection change; the controller reads the choice back through
                // getPredefinedBackupSelectedIndices.
                controller.predefinedBackupSelected();
            }
        });
        FormData fd_predefinedSetsList = new FormData();
        fd_predefinedSetsList.top = new FormAttachment(lblPredefinedSets, 6);
        fd_predefinedSetsList.bottom = new FormAttachment(60);
        fd_predefinedSetsList.right = new FormAttachment(100, -10);
        fd_predefinedSetsList.left = new FormAttachment(0, 10);
        predefinedSetsList.setLayoutData(fd_predefinedSetsList);
        
        Label txtDescription = new Label(shell, SWT.BORDER);
        txtDescription.setText(Internationalization.__("Description:"));
        FormData fd_txtDescription = new FormData();
        fd_txtDescription.top = new FormAttachment(predefinedSetsList, 6);
        fd_txtDescription.left = new FormAttachment(lblDefaultDestination, 0, SWT.LEFT);
        txtDescription.setLayoutData(fd_txtDescription);

        descriptionTextLabel = new Label(shell, SWT.NONE);
        FormData fd_descriptionTextLabel = new FormData();
        fd_descriptionTextLabel.top = new FormAttachment(txtDescription, 6);
        fd_descriptionTextLabel.left = new FormAttachment(0, 10);
        fd_descriptionTextLabel.right = new FormAttachment(100, -10);
        descriptionTextLabel.setLayoutData(fd_descriptionTextLabel);
        // Placeholder text that stays until the controller calls setPredefinedSetDescription.
        descriptionTextLabel.setText(Internationalization.__("New Label"));
        
        addButton = new Button(shell, SWT.NONE);
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.addButtonPressed();
            }
        });
        // Set here, not with the rest of fd_descriptionTextLabel, because it attaches to
        // addButton, which only now exists. The description then fills down to 6 pixels above the
        // button.
        fd_descriptionTextLabel.bottom = new FormAttachment(addButton, -6);
        FormData fd_addButton = new FormData();
        // Pinned to the bottom-right corner with zero offset. Cancel aligns its bottom with Add
        // and sits one pixel to its left.
        fd_addButton.bottom = new FormAttachment(100);
        fd_addButton.right = new FormAttachment(100);
        addButton.setLayoutData(fd_addButton);
        addButton.setText(Internationalization.__("Add"));
        
        cancelButton = new Button(shell, SWT.NONE);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                controller.cancelButtonPressed();
            }
        });
        FormData fd_cancelButton = new FormData();
        fd_cancelButton.bottom = new FormAttachment(addButton, 0, SWT.BOTTOM);
        fd_cancelButton.right = new FormAttachment(addButton, -1);
        cancelButton.setLayoutData(fd_cancelButton);
        cancelButton.setText(Internationalization.__("Cancel"));

    }

    @Override
    public void setPredefinedSetInfo(PredefinedOperationSetInfo[] setInfo) {
        // Clears the old entries so a repeated call replaces them rather than appending. Items are
        // added in array order, so list index i shows setInfo[i].getDescription().
        predefinedSetsList.removeAll();
        for(PredefinedOperationSetInfo curSet:setInfo)
        {
            predefinedSetsList.add(curSet.getDescription());
        }
    }

    @Override
    public void dismiss(boolean returnVal) {
        // Stored before close, because close disposes the shell and open returns result as soon as
        // its loop ends.
        result = returnVal;
        shell.close();
    }

    @Override
    public int [] getPredefinedBackupSelectedIndices() {
        return predefinedSetsList.getSelectionIndices();
    }

    @Override
    public void setPredefinedSetDescription(String description) {
        descriptionTextLabel.setText(description);
    }

    @Override
    public void setDefaultDestinationClientFile(ClientFile newDefaultDestination) {
        // null selects the explanatory message; any other file is shown in the destination view.
        // Only the chosen control becomes topControl.
        if (newDefaultDestination == null)
        {
            defaultDestinationText.setText(Internationalization.__("You have not set a default destination.  Many of the predefined backup types require a default destination to be set in order to use them.  Use the File->Set Default Destination menu option to set a default destination."));
            defaultDestinationStackLayout.topControl = defaultDestinationText;
        }
        else
        {
            defaultDestinationView.setDisplayFile(newDefaultDestination);
            defaultDestinationStackLayout.topControl = defaultDestinationScroller;
        }
        // A StackLayout change shows up only after layout; without this call the previous top
        // control would stay visible.
        defaultDestinationComposite.layout();
    }
    
    @Override
    public void enableAddButton(boolean enable) {
        addButton.setEnabled(enable);
    }

    public void setModel(PredefinedSetsSelectorModel model)
    {
        // Forwards the model to the controller. As open blocks, call this before open.
        controller.setModel(model);
    }
}
